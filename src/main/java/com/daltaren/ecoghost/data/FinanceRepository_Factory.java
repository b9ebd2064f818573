/*
 * Provides FinanceRepository, whose only dependency is EcoApi. get() resolves the API provider,
 * and newInstance passes it to the constructor, producing a fresh repository per call.
 */
package com.daltaren.ecoghost.data;

import com.daltaren.ecoghost.data.net.EcoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FinanceRepository_Factory implements Factory<FinanceRepository> {
  private final Provider<EcoApi> apiProvider;

  public FinanceRepository_Factory(Provider<EcoApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FinanceRepository get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Stores the provider without calling it, so the API is resolved later, on each get().
   */
  public static FinanceRepository_Factory create(Provider<EcoApi> apiProvider) {
    return new FinanceRepository_Factory(apiProvider);
  }

  public static FinanceRepository newInstance(EcoApi api) {
    return new FinanceRepository(api);
  }
}
