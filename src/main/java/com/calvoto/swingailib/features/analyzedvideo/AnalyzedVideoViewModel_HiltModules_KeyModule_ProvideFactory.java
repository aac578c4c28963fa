/*
 * Supplies the Boolean key-set marker for AnalyzedVideoViewModel by delegating to
 * KeyModule.provide, and shares a single factory instance across all callers.
 */
package com.calvoto.swingailib.features.analyzedvideo;

import dagger.internal.Factory;

public final class AnalyzedVideoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * InstanceHolder is initialized on the first create call, so that call builds the one shared
   * instance.
   */
  public static AnalyzedVideoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AnalyzedVideoViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AnalyzedVideoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AnalyzedVideoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
