/*
 * Supplies KeyModule's key-set entry to Dagger: get() and the static provide() both return
 * KeyModule.provide(). create() hands out one shared instance, held in a nested holder class that
 * the JVM initialises on first use.
 */
package com.daltaren.ecoghost.ui.movements;

import dagger.internal.Factory;

public final class MovementsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MovementsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MovementsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MovementsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MovementsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
