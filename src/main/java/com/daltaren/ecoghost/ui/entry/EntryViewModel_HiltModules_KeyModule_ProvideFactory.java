/*
 * Wraps EntryViewModel_HiltModules.KeyModule.provide() in a Boolean factory whose get() returns
 * the boxed true. The stateless factory is a single instance held in a nested class and created
 * when create() first touches the holder.
 */
package com.daltaren.ecoghost.ui.entry;

import dagger.internal.Factory;

public final class EntryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EntryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EntryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final EntryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EntryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
