/*
 * Provides the key-set marker for AnalyzingViewModel by forwarding to KeyModule.provide, and
 * reuses one shared factory instance.
 */
package com.calvoto.swingailib.features.analyzing;

import dagger.internal.Factory;

public final class AnalyzingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * The holder class defers building the instance until the first create call.
   */
  public static AnalyzingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AnalyzingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AnalyzingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AnalyzingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
