/*
 * Registers ApprovalsViewModel with Hilt's view-model maps through two modules. KeyModule adds the
 * class as a key to the key set. BindsModule binds the injected ApprovalsViewModel into the
 * ViewModel map under that same lazy class key, which ties the key entry to the binding.
 */
package com.daltaren.ecoghost.ui.approvals;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ApprovalsViewModel_HiltModules {
  /**
   * The private constructor keeps this outer class from being instantiated; only its nested
   * modules carry bindings.
   */
  private ApprovalsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ApprovalsViewModel.class)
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
    @LazyClassKey(ApprovalsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ApprovalsViewModel vm);
  }
}
