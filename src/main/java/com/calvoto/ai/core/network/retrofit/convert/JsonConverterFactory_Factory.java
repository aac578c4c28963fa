/*
 * Builds JsonConverterFactory objects from two converter factories, a GsonConverterFactory and a
 * generic Converter.Factory meant for kotlinx serialization. get() resolves both providers in that
 * order and passes them to newInstance, which calls the constructor directly. A
 * GsonConverterFactory is itself a Converter.Factory, so the compiler would also accept it in the
 * second slot. Keeping the argument order matters.
 */
package com.calvoto.ai.core.network.retrofit.convert;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public final class JsonConverterFactory_Factory implements Factory<JsonConverterFactory> {
  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private final Provider<Converter.Factory> kotlinSerializationConverterFactoryProvider;

  public JsonConverterFactory_Factory(
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<Converter.Factory> kotlinSerializationConverterFactoryProvider) {
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
    this.kotlinSerializationConverterFactoryProvider = kotlinSerializationConverterFactoryProvider;
  }

  @Override
  public JsonConverterFactory get() {
    // Both providers are queried on every get(), so nothing is cached here. Any sharing of
    // instances depends on how the providers are scoped.
    return newInstance(gsonConverterFactoryProvider.get(), kotlinSerializationConverterFactoryProvider.get());
  }

  public static JsonConverterFactory_Factory create(
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<Converter.Factory> kotlinSerializationConverterFactoryProvider) {
    return new JsonConverterFactory_Factory(gsonConverterFactoryProvider, kotlinSerializationConverterFactoryProvider);
  }

  public static JsonConverterFactory newInstance(GsonConverterFactory gsonConverterFactory,
      Converter.Factory kotlinSerializationConverterFactory) {
    return new JsonConverterFactory(gsonConverterFactory, kotlinSerializationConverterFactory);
  }
}
