/*
 * Builds RetrofitNetwork from a kotlinx Json instance, a JsonConverterFactory, an
 * HttpLoggingInterceptor, a HeaderInterceptor and an OkHttp Call.Factory. The get method reads the
 * first four providers immediately but wraps the Call.Factory provider in a Lazy, so that
 * dependency is only resolved when RetrofitNetwork first asks for it. The static create wraps the
 * providers in a factory, and newInstance passes ready values straight to the constructor.
 */
package com.meltelor.core.network.retrofit;

import com.calvoto.ai.core.network.retrofit.convert.JsonConverterFactory;
import com.meltelor.core.network.retrofit.interceptor.HeaderInterceptor;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.Call;
import okhttp3.logging.HttpLoggingInterceptor;

public final class RetrofitNetwork_Factory implements Factory<RetrofitNetwork> {
  private final Provider<Json> networkJsonProvider;

  private final Provider<JsonConverterFactory> jsonConverterFactoryProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<HeaderInterceptor> headerInterceptorProvider;

  /**
   * This provider is never read directly by get; it is only handed to DoubleCheck.lazy.
   */
  private final Provider<Call.Factory> okhttpCallFactoryProvider;

  public RetrofitNetwork_Factory(Provider<Json> networkJsonProvider,
      Provider<JsonConverterFactory> jsonConverterFactoryProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<Call.Factory> okhttpCallFactoryProvider) {
    this.networkJsonProvider = networkJsonProvider;
    this.jsonConverterFactoryProvider = jsonConverterFactoryProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.headerInterceptorProvider = headerInterceptorProvider;
    this.okhttpCallFactoryProvider = okhttpCallFactoryProvider;
  }

  /**
   * DoubleCheck.lazy calls the provider on the first Lazy.get and returns that cached result
   * afterwards. Because a new Lazy is made on every factory get, two RetrofitNetwork objects can
   * each end up with their own Call.Factory, unless the provider itself returns a shared one.
   */
  @Override
  public RetrofitNetwork get() {
    return newInstance(networkJsonProvider.get(), jsonConverterFactoryProvider.get(), loggingInterceptorProvider.get(), headerInterceptorProvider.get(), DoubleCheck.lazy(okhttpCallFactoryProvider));
  }

  public static RetrofitNetwork_Factory create(Provider<Json> networkJsonProvider,
      Provider<JsonConverterFactory> jsonConverterFactoryProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<HeaderInterceptor> headerInterceptorProvider,
      Provider<Call.Factory> okhttpCallFactoryProvider) {
    return new RetrofitNetwork_Factory(networkJsonProvider, jsonConverterFactoryProvider, loggingInterceptorProvider, headerInterceptorProvider, okhttpCallFactoryProvider);
  }

  /**
   * Takes a Lazy instead of a Call.Factory, so callers of this method also control when the call
   * factory gets created.
   */
  public static RetrofitNetwork newInstance(Json networkJson,
      JsonConverterFactory jsonConverterFactory, HttpLoggingInterceptor loggingInterceptor,
      HeaderInterceptor headerInterceptor, Lazy<Call.Factory> okhttpCallFactory) {
    return new RetrofitNetwork(networkJson, jsonConverterFactory, loggingInterceptor, headerInterceptor, okhttpCallFactory);
  }
}
