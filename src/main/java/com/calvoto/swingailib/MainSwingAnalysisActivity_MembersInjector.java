/*
 * Dagger members injector that fills MainSwingAnalysisActivity's appPreferences field.
 * injectMembers asks the provider for a value on each call and hands it to the static
 * injectAppPreferences, which writes the field directly. create is the static entry that builds an
 * injector from the provider.
 */
package com.calvoto.swingailib;

import com.calvoto.swingailib.data.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainSwingAnalysisActivity_MembersInjector implements MembersInjector<MainSwingAnalysisActivity> {
  private final Provider<AppPreferences> appPreferencesProvider;

  public MainSwingAnalysisActivity_MembersInjector(Provider<AppPreferences> appPreferencesProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
  }

  public static MembersInjector<MainSwingAnalysisActivity> create(
      Provider<AppPreferences> appPreferencesProvider) {
    return new MainSwingAnalysisActivity_MembersInjector(appPreferencesProvider);
  }

  @Override
  public void injectMembers(MainSwingAnalysisActivity instance) {
    injectAppPreferences(instance, appPreferencesProvider.get());
  }

  public static void injectAppPreferences(MainSwingAnalysisActivity instance,
      AppPreferences appPreferences) {
    // Assigns the field directly, so it must stay visible to this package and not be private.
    instance.appPreferences = appPreferences;
  }
}
