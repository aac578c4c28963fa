/*
 * Fills the swingAnalyzer field of an already constructed UseClass object. injectMembers takes a
 * SwingAnalyzer from the provider and passes it to injectSwingAnalyzer, which assigns the field
 * directly, so that field must stay visible from this package.
 */
package com.calvoto.ai.core.doc;

import com.calvoto.ai.core.analysis.SwingAnalyzer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UseClass_MembersInjector implements MembersInjector<UseClass> {
  private final Provider<SwingAnalyzer> swingAnalyzerProvider;

  public UseClass_MembersInjector(Provider<SwingAnalyzer> swingAnalyzerProvider) {
    this.swingAnalyzerProvider = swingAnalyzerProvider;
  }

  public static MembersInjector<UseClass> create(Provider<SwingAnalyzer> swingAnalyzerProvider) {
    return new UseClass_MembersInjector(swingAnalyzerProvider);
  }

  @Override
  public void injectMembers(UseClass instance) {
    injectSwingAnalyzer(instance, swingAnalyzerProvider.get());
  }

  public static void injectSwingAnalyzer(UseClass instance, SwingAnalyzer swingAnalyzer) {
    instance.swingAnalyzer = swingAnalyzer;
  }
}
