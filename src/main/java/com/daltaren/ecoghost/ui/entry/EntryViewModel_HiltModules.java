/*
 * Registers EntryViewModel with Hilt. KeyModule contributes the class to the key set with a true
 * value. BindsModule places the injected EntryViewModel into the ViewModel map under the same lazy
 * class key, so lookups by that class resolve to this binding.
 */
package com.daltaren.ecoghost.ui.entry;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EntryViewModel_HiltModules {
  private EntryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EntryViewModel.class)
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
    @LazyClassKey(EntryViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EntryViewModel vm);
  }
}
