/*
 * Registers AnalyzedResultViewModel with Hilt's view model map. BindsModule binds the class under
 * its class key as a ViewModel, and KeyModule puts a true entry under the same key in the key set.
 */
package com.calvoto.swingailib.features.analyzedresult;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AnalyzedResultViewModel_HiltModules {
  private AnalyzedResultViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AnalyzedResultViewModel.class)
    public abstract ViewModel binds(AnalyzedResultViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AnalyzedResultViewModel.class)
    public static boolean provide() {
      // The value is a constant; the entry is told apart only by its view model class key.
      return true;
    }
  }
}
