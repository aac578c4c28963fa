/*
 * Makes GolfnetDetector objects for Dagger from a provided Context. get asks the provider on every
 * call and hands the result to the constructor via newInstance, while create only wraps the
 * provider.
 */
package com.calvoto.ai.core.analysis.detector;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GolfnetDetector_Factory implements Factory<GolfnetDetector> {
    private final Provider<Context> contextProvider;

    public GolfnetDetector_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public GolfnetDetector get() {
        return newInstance(contextProvider.get());
    }

    public static GolfnetDetector_Factory create(Provider<Context> contextProvider) {
        return new GolfnetDetector_Factory(contextProvider);
    }

    public static GolfnetDetector newInstance(Context context) {
        return new GolfnetDetector(context);
    }
}
