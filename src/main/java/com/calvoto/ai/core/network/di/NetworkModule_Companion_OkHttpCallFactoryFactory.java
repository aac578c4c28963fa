/*
 * Provides the OkHttp Call.Factory used for outgoing requests. Each get() takes a
 * HeaderInterceptor from its provider and passes it to the builder in NetworkModule's companion
 * object. The static okHttpCallFactory accepts an interceptor directly, and it throws instead of
 * returning null when the builder yields no factory.
 */
package com.calvoto.ai.core.network.di;

import com.meltelor.core.network.retrofit.interceptor.HeaderInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Call;

public final class NetworkModule_Companion_OkHttpCallFactoryFactory implements Factory<Call.Factory> {
  private final Provider<HeaderInterceptor> headerInterceptorProvider;

  public NetworkModule_Companion_OkHttpCallFactoryFactory(
      Provider<HeaderInterceptor> headerInterceptorProvider) {
    this.headerInterceptorProvider = headerInterceptorProvider;
  }

  @Override
  public Call.Factory get() {
    return okHttpCallFactory(headerInterceptorProvider.get());
  }

  public static NetworkModule_Companion_OkHttpCallFactoryFactory create(
      Provider<HeaderInterceptor> headerInterceptorProvider) {
    return new NetworkModule_Companion_OkHttpCallFactoryFactory(headerInterceptorProvider);
  }

  public static Call.Factory okHttpCallFactory(HeaderInterceptor headerInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.okHttpCallFactory(headerInterceptor));
  }
}
