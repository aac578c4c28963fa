/*
 * Builds SwingAnalyzer objects for Dagger. get pulls a Context, a NetworkDataSource and an
 * AnalysisRepository from their providers and passes them to the constructor. It then sets the
 * golfNetDetector field through SwingAnalyzer_MembersInjector, using a detector from the fourth
 * provider. The factory keeps only the four providers, so each get call asks every provider again,
 * and whether that yields new or shared objects is up to the providers.
 */
package com.calvoto.ai.core.analysis;

import android.content.Context;

import com.calvoto.ai.core.analysis.detector.GolfnetDetector;
import com.calvoto.ai.core.data.AnalysisRepository;
import com.calvoto.ai.core.network.NetworkDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SwingAnalyzer_Factory implements Factory<SwingAnalyzer> {
    private final Provider<Context> contextProvider;

    private final Provider<NetworkDataSource> networkDataSourceProvider;

    private final Provider<AnalysisRepository> analysisRepositoryProvider;

    private final Provider<GolfnetDetector> golfNetDetectorProvider;

    public SwingAnalyzer_Factory(Provider<Context> contextProvider,
                                 Provider<NetworkDataSource> networkDataSourceProvider,
                                 Provider<AnalysisRepository> analysisRepositoryProvider,
                                 Provider<GolfnetDetector> golfNetDetectorProvider) {
        this.contextProvider = contextProvider;
        this.networkDataSourceProvider = networkDataSourceProvider;
        this.analysisRepositoryProvider = analysisRepositoryProvider;
        this.golfNetDetectorProvider = golfNetDetectorProvider;
    }

    @Override
    public SwingAnalyzer get() {
        // Construction has to come first because the detector is a field and can only be set on an
        // existing instance; this factory has not set it until the next line runs.
        SwingAnalyzer instance = newInstance(contextProvider.get(), networkDataSourceProvider.get(), analysisRepositoryProvider.get());
        SwingAnalyzer_MembersInjector.injectGolfNetDetector(instance, golfNetDetectorProvider.get());
        return instance;
    }

    /**
     * create only stores the providers without calling any of them, so no object is built before
     * get.
     */
    public static SwingAnalyzer_Factory create(Provider<Context> contextProvider,
                                               Provider<NetworkDataSource> networkDataSourceProvider,
                                               Provider<AnalysisRepository> analysisRepositoryProvider,
                                               Provider<GolfnetDetector> golfNetDetectorProvider) {
        return new SwingAnalyzer_Factory(contextProvider, networkDataSourceProvider, analysisRepositoryProvider, golfNetDetectorProvider);
    }

    /**
     * newInstance does no field injection, so a caller using it directly gets an instance without
     * the detector from this factory and must set it, for example via
     * SwingAnalyzer_MembersInjector.injectGolfNetDetector.
     */
    public static SwingAnalyzer newInstance(Context context, NetworkDataSource networkDataSource,
                                            AnalysisRepository analysisRepository) {
        return new SwingAnalyzer(context, networkDataSource, analysisRepository);
    }
}
