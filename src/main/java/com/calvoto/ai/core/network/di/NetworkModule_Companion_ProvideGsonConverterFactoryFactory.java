/*
 * Provides the Gson converter factory built by NetworkModule's companion object. It needs no
 * inputs, so create returns one shared instance of this class, while every get() still asks the
 * module again.
 */
package com.calvoto.ai.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class NetworkModule_Companion_ProvideGsonConverterFactoryFactory implements Factory<GsonConverterFactory> {
  @Override
  public GsonConverterFactory get() {
    return provideGsonConverterFactory();
  }

  public static NetworkModule_Companion_ProvideGsonConverterFactoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GsonConverterFactory provideGsonConverterFactory() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideGsonConverterFactory());
  }

  /**
   * The holder defers building the shared instance until create first touches it, and JVM class
   * initialisation makes that build happen once.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_Companion_ProvideGsonConverterFactoryFactory INSTANCE = new NetworkModule_Companion_ProvideGsonConverterFactoryFactory();
  }
}
