/*
 * Exposes KeyModule.provide() as a Boolean factory, and get() boxes the constant true that it
 * returns. The factory has no state, so one instance is shared, created through the nested holder
 * class on the first create() call.
 */
package com.daltaren.ecoghost.ui.approvals;

import dagger.internal.Factory;

public final class ApprovalsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ApprovalsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ApprovalsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ApprovalsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ApprovalsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
