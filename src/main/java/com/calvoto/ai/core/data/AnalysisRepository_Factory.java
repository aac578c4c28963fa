/*
 * Builds AnalysisRepository instances for the dependency graph. Each get() pulls a fresh
 * NetworkDataSource from its provider and hands it to newInstance. newInstance calls the
 * constructor directly, so code without a provider can build one from a ready NetworkDataSource.
 * Nothing is cached here.
 */
package com.calvoto.ai.core.data;

import com.calvoto.ai.core.network.NetworkDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalysisRepository_Factory implements Factory<AnalysisRepository> {
  private final Provider<NetworkDataSource> networkDataSourceProvider;

  public AnalysisRepository_Factory(Provider<NetworkDataSource> networkDataSourceProvider) {
    this.networkDataSourceProvider = networkDataSourceProvider;
  }

  @Override
  public AnalysisRepository get() {
    return newInstance(networkDataSourceProvider.get());
  }

  public static AnalysisRepository_Factory create(
      Provider<NetworkDataSource> networkDataSourceProvider) {
    return new AnalysisRepository_Factory(networkDataSourceProvider);
  }

  public static AnalysisRepository newInstance(NetworkDataSource networkDataSource) {
    return new AnalysisRepository(networkDataSource);
  }
}
