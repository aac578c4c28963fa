/*
 * Provides the kotlinx.serialization Json configuration for the network layer. With no
 * dependencies, create hands back one lazily built instance held in InstanceHolder. Each get()
 * still asks NetworkModule's companion again and null-checks the result.
 */
package com.calvoto.ai.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class NetworkModule_Companion_ProvideNetworkJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideNetworkJson();
  }

  public static NetworkModule_Companion_ProvideNetworkJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Json provideNetworkJson() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.Companion.provideNetworkJson());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_Companion_ProvideNetworkJsonFactory INSTANCE = new NetworkModule_Companion_ProvideNetworkJsonFactory();
  }
}
