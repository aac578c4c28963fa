/*
 * Dagger factory that builds AnalyzedResultViewModel from three dependencies: app preferences, a
 * SavedStateHandle and an analysis repository. The three providers are kept as fields. get
 * resolves each of them on every call and passes the values to newInstance, which calls the
 * constructor with them in that same order. create is the static way to make a factory from the
 * providers.
 */
package com.calvoto.swingailib.features.analyzedresult;

import androidx.lifecycle.SavedStateHandle;

import com.calvoto.ai.core.data.AnalysisRepository;
import com.calvoto.swingailib.data.AppPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AnalyzedResultViewModel_Factory implements Factory<AnalyzedResultViewModel> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AnalysisRepository> analysisRepositoryProvider;

  public AnalyzedResultViewModel_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AnalysisRepository> analysisRepositoryProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.analysisRepositoryProvider = analysisRepositoryProvider;
  }

  @Override
  public AnalyzedResultViewModel get() {
    // Each call resolves all three providers again and yields a new view model; nothing is cached
    // here.
    return newInstance(appPreferencesProvider.get(), savedStateHandleProvider.get(), analysisRepositoryProvider.get());
  }

  public static AnalyzedResultViewModel_Factory create(
      Provider<AppPreferences> appPreferencesProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AnalysisRepository> analysisRepositoryProvider) {
    return new AnalyzedResultViewModel_Factory(appPreferencesProvider, savedStateHandleProvider, analysisRepositoryProvider);
  }

  // Argument order must match the AnalyzedResultViewModel constructor.
  public static AnalyzedResultViewModel newInstance(AppPreferences appPreferences,
      SavedStateHandle savedStateHandle, AnalysisRepository analysisRepository) {
    return new AnalyzedResultViewModel(appPreferences, savedStateHandle, analysisRepository);
  }
}
