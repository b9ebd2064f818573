/*
 * Constructs ApprovalsViewModel from an ApprovalsRepository and an EntryRepository. get() pulls
 * both from their providers at call time, and newInstance forwards them to the constructor, so
 * each call yields a fresh view model. create() only stores the providers.
 */
package com.daltaren.ecoghost.ui.approvals;

import com.daltaren.ecoghost.data.ApprovalsRepository;
import com.daltaren.ecoghost.data.EntryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApprovalsViewModel_Factory implements Factory<ApprovalsViewModel> {
  private final Provider<ApprovalsRepository> repoProvider;

  private final Provider<EntryRepository> entryProvider;

  public ApprovalsViewModel_Factory(Provider<ApprovalsRepository> repoProvider,
      Provider<EntryRepository> entryProvider) {
    this.repoProvider = repoProvider;
    this.entryProvider = entryProvider;
  }

  @Override
  public ApprovalsViewModel get() {
    return newInstance(repoProvider.get(), entryProvider.get());
  }

  public static ApprovalsViewModel_Factory create(Provider<ApprovalsRepository> repoProvider,
      Provider<EntryRepository> entryProvider) {
    return new ApprovalsViewModel_Factory(repoProvider, entryProvider);
  }

  /**
   * Usable without providers when the caller already holds both repositories; the argument order
   * matches the constructor.
   */
  public static ApprovalsViewModel newInstance(ApprovalsRepository repo,
      EntryRepository entryRepo) {
    return new ApprovalsViewModel(repo, entryRepo);
  }
}
