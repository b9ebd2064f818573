/*
 * Creates EntryViewModel from one EntryRepository. get() resolves the repository provider at call
 * time, and newInstance passes it to the constructor, so every request produces a new view model
 * while create() only records the provider.
 */
package com.daltaren.ecoghost.ui.entry;

import com.daltaren.ecoghost.data.EntryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryViewModel_Factory implements Factory<EntryViewModel> {
  private final Provider<EntryRepository> repoProvider;

  public EntryViewModel_Factory(Provider<EntryRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public EntryViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static EntryViewModel_Factory create(Provider<EntryRepository> repoProvider) {
    return new EntryViewModel_Factory(repoProvider);
  }

  public static EntryViewModel newInstance(EntryRepository repo) {
    return new EntryViewModel(repo);
  }
}
