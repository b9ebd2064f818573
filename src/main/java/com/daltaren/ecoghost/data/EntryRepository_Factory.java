/*
 * Creates EntryRepository from three providers: EcoApi, SessionStore and FinanceRepository. get()
 * resolves them in that order on each call and forwards them to newInstance, which invokes the
 * constructor directly. create() only captures the providers, so every lookup waits until an
 * instance is actually requested.
 */
package com.daltaren.ecoghost.data;

import com.daltaren.ecoghost.data.net.EcoApi;
import com.daltaren.ecoghost.data.session.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryRepository_Factory implements Factory<EntryRepository> {
  private final Provider<EcoApi> apiProvider;

  private final Provider<SessionStore> storeProvider;

  private final Provider<FinanceRepository> financeRepoProvider;

  public EntryRepository_Factory(Provider<EcoApi> apiProvider, Provider<SessionStore> storeProvider,
      Provider<FinanceRepository> financeRepoProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.financeRepoProvider = financeRepoProvider;
  }

  @Override
  public EntryRepository get() {
    // A new EntryRepository is built on every call; whether its dependencies are shared depends on
    // how the providers themselves are scoped.
    return newInstance(apiProvider.get(), storeProvider.get(), financeRepoProvider.get());
  }

  public static EntryRepository_Factory create(Provider<EcoApi> apiProvider,
      Provider<SessionStore> storeProvider, Provider<FinanceRepository> financeRepoProvider) {
    return new EntryRepository_Factory(apiProvider, storeProvider, financeRepoProvider);
  }

  public static EntryRepository newInstance(EcoApi api, SessionStore store,
      FinanceRepository financeRepo) {
    return new EntryRepository(api, store, financeRepo);
  }
}
