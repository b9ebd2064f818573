/*
 * Builds ApprovalsRepository instances for Dagger. get() pulls one EcoApi and one
 * FinanceRepository from the stored providers on every call and passes them to newInstance, which
 * calls the constructor. create() only wraps the providers, so no dependency is fetched until
 * get() runs.
 */
package com.daltaren.ecoghost.data;

import com.daltaren.ecoghost.data.net.EcoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApprovalsRepository_Factory implements Factory<ApprovalsRepository> {
  private final Provider<EcoApi> apiProvider;

  private final Provider<FinanceRepository> financeProvider;

  public ApprovalsRepository_Factory(Provider<EcoApi> apiProvider,
      Provider<FinanceRepository> financeProvider) {
    this.apiProvider = apiProvider;
    this.financeProvider = financeProvider;
  }

  @Override
  public ApprovalsRepository get() {
    return newInstance(apiProvider.get(), financeProvider.get());
  }

  public static ApprovalsRepository_Factory create(Provider<EcoApi> apiProvider,
      Provider<FinanceRepository> financeProvider) {
    return new ApprovalsRepository_Factory(apiProvider, financeProvider);
  }

  /**
   * Static path for callers that already hold both dependencies; the argument order follows the
   * constructor.
   */
  public static ApprovalsRepository newInstance(EcoApi api, FinanceRepository finance) {
    return new ApprovalsRepository(api, finance);
  }
}
