/*
 * Hook through which a Dagger component injects MainSwingAnalysisActivity's fields.
 */
package com.calvoto.swingailib;

public interface MainSwingAnalysisActivity_GeneratedInjector {
  void injectMainSwingAnalysisActivity(MainSwingAnalysisActivity mainSwingAnalysisActivity);
}
