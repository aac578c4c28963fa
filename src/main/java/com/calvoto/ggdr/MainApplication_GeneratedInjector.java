/*
 * Declares one method that receives a MainApplication for member injection.
 */
package com.calvoto.ggdr;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
