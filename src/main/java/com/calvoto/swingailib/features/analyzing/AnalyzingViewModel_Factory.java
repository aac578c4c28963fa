/*
 * Builds AnalyzingViewModel instances for dependency injection from five providers: Context,
 * SavedStateHandle, FileHelper, SwingAnalyzer and AppPreferences. The instance method get asks
 * each provider for a value and hands the five values to the static newInstance, which invokes the
 * view model constructor. create wraps the providers in a new factory, and newInstance can be used
 * directly when the dependencies are already at hand.
 */
package com.calvoto.swingailib.features.analyzing;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.calvoto.ai.core.analysis.SwingAnalyzer;
import com.calvoto.swingailib.data.AppPreferences;
import com.calvoto.swingailib.utils.FileHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyzingViewModel_Factory implements Factory<AnalyzingViewModel> {
  /**
   * Each provider field is read once per get call; whether repeated reads return the same object
   * depends on how that provider is scoped.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FileHelper> fileHelperProvider;

  private final Provider<SwingAnalyzer> swingAnalyzerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  public AnalyzingViewModel_Factory(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FileHelper> fileHelperProvider, Provider<SwingAnalyzer> swingAnalyzerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.fileHelperProvider = fileHelperProvider;
    this.swingAnalyzerProvider = swingAnalyzerProvider;
    this.appPreferencesProvider = appPreferencesProvider;
  }

  /**
   * Every call builds a fresh AnalyzingViewModel, and the five providers are read in declaration
   * order.
   */
  @Override
  public AnalyzingViewModel get() {
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), fileHelperProvider.get(), swingAnalyzerProvider.get(), appPreferencesProvider.get());
  }

  /**
   * Equivalent to the public constructor; it adds no caching or validation.
   */
  public static AnalyzingViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FileHelper> fileHelperProvider, Provider<SwingAnalyzer> swingAnalyzerProvider,
      Provider<AppPreferences> appPreferencesProvider) {
    return new AnalyzingViewModel_Factory(contextProvider, savedStateHandleProvider, fileHelperProvider, swingAnalyzerProvider, appPreferencesProvider);
  }

  /**
   * Arguments flow to the constructor unchanged and in this order, so reordering either side would
   * mismatch the types or silently swap values.
   */
  public static AnalyzingViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      FileHelper fileHelper, SwingAnalyzer swingAnalyzer, AppPreferences appPreferences) {
    return new AnalyzingViewModel(context, savedStateHandle, fileHelper, swingAnalyzer, appPreferences);
  }
}
