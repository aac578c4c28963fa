/*
 * Dagger factory for AppPreferences: get asks the context provider for a Context and passes it to
 * newInstance, which calls the constructor. Each get builds a new AppPreferences, and nothing is
 * cached here.
 */
package com.calvoto.swingailib.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferences_Factory implements Factory<AppPreferences> {
  private final Provider<Context> appContextProvider;

  public AppPreferences_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AppPreferences get() {
    return newInstance(appContextProvider.get());
  }

  public static AppPreferences_Factory create(Provider<Context> appContextProvider) {
    return new AppPreferences_Factory(appContextProvider);
  }

  public static AppPreferences newInstance(Context appContext) {
    return new AppPreferences(appContext);
  }
}
