/*
 * Supplies LoggingInterceptorLogger instances through the Dagger Factory interface: get()
 * delegates to newInstance(), which builds a new logger on every call, while create() returns one
 * shared factory.
 */
package com.calvoto.ai.core.network.retrofit.interceptor;

import dagger.internal.Factory;

public final class LoggingInterceptorLogger_Factory implements Factory<LoggingInterceptorLogger> {
  @Override
  public LoggingInterceptorLogger get() {
    return newInstance();
  }

  public static LoggingInterceptorLogger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LoggingInterceptorLogger newInstance() {
    return new LoggingInterceptorLogger();
  }

  private static final class InstanceHolder {
    private static final LoggingInterceptorLogger_Factory INSTANCE = new LoggingInterceptorLogger_Factory();
  }
}
