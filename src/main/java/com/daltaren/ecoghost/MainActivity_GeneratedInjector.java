/*
 * ActivityC implements this interface, so an activity-scoped component can inject a MainActivity.
 */
package com.daltaren.ecoghost;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
