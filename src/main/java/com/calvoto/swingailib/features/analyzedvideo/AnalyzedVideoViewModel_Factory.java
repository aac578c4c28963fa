/*
 * Builds AnalyzedVideoViewModel instances for dependency injection from three providers of
 * AppPreferences, SavedStateHandle and AnalysisRepository. The instance method get pulls one value
 * from each provider and passes them on to the static newInstance, which calls the view model's
 * constructor. The static create is the usual way to obtain a factory, and newInstance lets
 * callers that already hold the dependencies skip the providers.
 */
package com.calvoto.swingailib.features.analyzedvideo;

import androidx.lifecycle.SavedStateHandle;

import com.calvoto.ai.core.data.AnalysisRepository;
import com.calvoto.swingailib.data.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyzedVideoViewModel_Factory implements Factory<AnalyzedVideoViewModel> {
  /**
   * Providers are kept rather than values, so each get call asks them again and picks up whatever
   * they supply at that moment.
   */
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AnalysisRepository> analysisRepositoryProvider;

  public AnalyzedVideoViewModel_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AnalysisRepository> analysisRepositoryProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.analysisRepositoryProvider = analysisRepositoryProvider;
  }

  /**
   * The providers are queried in constructor-parameter order, one call each per view model built.
   */
  @Override
  public AnalyzedVideoViewModel get() {
    return newInstance(appPreferencesProvider.get(), savedStateHandleProvider.get(), analysisRepositoryProvider.get());
  }

  public static AnalyzedVideoViewModel_Factory create(
      Provider<AppPreferences> appPreferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AnalysisRepository> analysisRepositoryProvider) {
    return new AnalyzedVideoViewModel_Factory(appPreferencesProvider, savedStateHandleProvider, analysisRepositoryProvider);
  }

  /**
   * The argument order must match the AnalyzedVideoViewModel constructor exactly, since the values
   * are passed straight through.
   */
  public static AnalyzedVideoViewModel newInstance(AppPreferences appPreferences,
      SavedStateHandle savedStateHandle, AnalysisRepository analysisRepository) {
    return new AnalyzedVideoViewModel(appPreferences, savedStateHandle, analysisRepository);
  }
}
