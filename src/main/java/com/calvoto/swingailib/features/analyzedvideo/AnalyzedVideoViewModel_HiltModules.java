/*
 * Registers AnalyzedVideoViewModel with Hilt's view model maps through two Dagger modules.
 * KeyModule adds the class as a key to the key set, and BindsModule maps that same key to the view
 * model binding, so both use an identical LazyClassKey.
 */
package com.calvoto.swingailib.features.analyzedvideo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AnalyzedVideoViewModel_HiltModules {
  private AnalyzedVideoViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks membership in the key set; the class key is what counts.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AnalyzedVideoViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding that exposes the injected AnalyzedVideoViewModel as a ViewModel entry under
     * its class key.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AnalyzedVideoViewModel.class)
    public abstract ViewModel binds(AnalyzedVideoViewModel vm);
  }
}
