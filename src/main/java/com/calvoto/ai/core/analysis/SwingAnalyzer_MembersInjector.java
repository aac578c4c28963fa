/*
 * Sets the golfNetDetector field of an already constructed SwingAnalyzer. injectMembers takes a
 * detector from the provider on each call. The static injectGolfNetDetector does the bare
 * assignment and is also used by SwingAnalyzer_Factory.get after construction.
 */
package com.calvoto.ai.core.analysis;

import com.calvoto.ai.core.analysis.detector.GolfnetDetector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SwingAnalyzer_MembersInjector implements MembersInjector<SwingAnalyzer> {
    private final Provider<GolfnetDetector> golfNetDetectorProvider;

    public SwingAnalyzer_MembersInjector(Provider<GolfnetDetector> golfNetDetectorProvider) {
        this.golfNetDetectorProvider = golfNetDetectorProvider;
    }

    public static MembersInjector<SwingAnalyzer> create(
            Provider<GolfnetDetector> golfNetDetectorProvider) {
        return new SwingAnalyzer_MembersInjector(golfNetDetectorProvider);
    }

    @Override
    public void injectMembers(SwingAnalyzer instance) {
        injectGolfNetDetector(instance, golfNetDetectorProvider.get());
    }

    public static void injectGolfNetDetector(SwingAnalyzer instance,
                                             GolfnetDetector golfNetDetector) {
        // The assignment overwrites any earlier value, and a null detector is stored as given.
        instance.golfNetDetector = golfNetDetector;
    }
}
