/*
 * Dagger factory for KeyModule's boolean entry: get and the static provide both defer to
 * KeyModule.provide, and create returns one shared instance.
 */
package com.calvoto.swingailib.features.analyzedresult;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyzedResultViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AnalyzedResultViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AnalyzedResultViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class initializes on the first create call, so the singleton is built lazily and
  // only once.
  private static final class InstanceHolder {
    private static final AnalyzedResultViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AnalyzedResultViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
