/*
 * SingletonC implements this single-method interface, so the app-wide component can inject an
 * EcoApp.
 */
package com.daltaren.ecoghost;

public interface EcoApp_GeneratedInjector {
  void injectEcoApp(EcoApp ecoApp);
}
