/*
 * Supplies the I/O CoroutineDispatcher by asking the held DataModule for it on each get(). The
 * static provideIoDispatcher does the same for any module passed in, and it throws if the module
 * method returns null rather than passing the null on.
 */
package com.calvoto.ai.core.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DataModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final DataModule module;

  public DataModule_ProvideIoDispatcherFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher(module);
  }

  public static DataModule_ProvideIoDispatcherFactory create(DataModule module) {
    return new DataModule_ProvideIoDispatcherFactory(module);
  }

  public static CoroutineDispatcher provideIoDispatcher(DataModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideIoDispatcher());
  }
}
