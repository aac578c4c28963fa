/*
 * Provides the HttpLoggingInterceptor for OkHttp. get() takes a LoggingInterceptorLogger from its
 * provider, and NetworkModule's companion builds the interceptor around it. The result is
 * null-checked, so a module that returns null fails here rather than later inside the HTTP client.
 */
package com.calvoto.ai.core.network.di;

import com.calvoto.ai.core.network.retrofit.interceptor.LoggingInterceptorLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_Companion_ProvideLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final Provider<LoggingInterceptorLogger> loggingInterceptorLoggerProvider;

  public NetworkModule_Companion_ProvideLoggingInterceptorFactory(
      Provider<LoggingInterceptorLogger> loggingInterceptorLoggerProvider) {
    this.loggingInterceptorLoggerProvider = loggingInterceptorLoggerProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideLoggingInterceptor(loggingInterceptorLoggerProvider.get());
  }

  public static NetworkModule_Companion_ProvideLoggingInterceptorFactory create(
      Provider<LoggingInterceptorLogger> loggingInterceptorLoggerProvider) {
    return new NetworkModule_Companion_ProvideLoggingInterceptorFactory(loggingInterceptorLoggerProvider);
  }

  /**
   * Static entry point that skips the provider. Each call asks the module for a new interceptor,
   * since this class caches none.
   */
  public static HttpLoggingInterceptor provideLoggingInterceptor(
      LoggingInterceptorLogger loggingInterceptorLogger) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideLoggingInterceptor(loggingInterceptorLogger));
  }
}
