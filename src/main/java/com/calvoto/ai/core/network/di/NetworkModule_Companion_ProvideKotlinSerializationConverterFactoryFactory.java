/*
 * Provides a Retrofit Converter.Factory built from a kotlinx.serialization Json configuration.
 * get() pulls the Json from its provider and passes it to NetworkModule's companion builder. The
 * result is null-checked, so a builder that returns null fails here with an exception.
 */
package com.calvoto.ai.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import retrofit2.Converter;

public final class NetworkModule_Companion_ProvideKotlinSerializationConverterFactoryFactory implements Factory<Converter.Factory> {
  private final Provider<Json> networkJsonProvider;

  public NetworkModule_Companion_ProvideKotlinSerializationConverterFactoryFactory(
      Provider<Json> networkJsonProvider) {
    this.networkJsonProvider = networkJsonProvider;
  }

  @Override
  public Converter.Factory get() {
    return provideKotlinSerializationConverterFactory(networkJsonProvider.get());
  }

  public static NetworkModule_Companion_ProvideKotlinSerializationConverterFactoryFactory create(
      Provider<Json> networkJsonProvider) {
    return new NetworkModule_Companion_ProvideKotlinSerializationConverterFactoryFactory(networkJsonProvider);
  }

  /**
   * Callers can pass a Json directly and skip the provider. Each call asks the module for a new
   * factory, because nothing in this class caches one.
   */
  public static Converter.Factory provideKotlinSerializationConverterFactory(Json networkJson) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideKotlinSerializationConverterFactory(networkJson));
  }
}
