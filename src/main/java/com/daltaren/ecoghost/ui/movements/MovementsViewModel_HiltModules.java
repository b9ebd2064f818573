/*
 * Registers MovementsViewModel with Hilt's view-model multibindings. KeyModule puts a true entry
 * keyed by the class into the map marked @HiltViewModelMap.KeySet, and BindsModule binds the
 * injected MovementsViewModel into the @HiltViewModelMap map. Both use the same LazyClassKey, so
 * both entries must name the same class. The private constructors keep all three classes from
 * being instantiated.
 */
package com.daltaren.ecoghost.ui.movements;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MovementsViewModel_HiltModules {
  private MovementsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MovementsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MovementsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MovementsViewModel vm);
  }
}
