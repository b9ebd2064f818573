/*
 * Supplies AuthRepository objects by resolving an EcoApi, a SessionStore and a SessionEvents from
 * three providers and handing them, in that order, to the constructor through newInstance. The
 * providers are only stored when the factory is built. Nothing is resolved until get() is called,
 * and each get() call resolves all three again.
 */
package com.daltaren.ecoghost.data;

import com.daltaren.ecoghost.data.net.EcoApi;
import com.daltaren.ecoghost.data.net.SessionEvents;
import com.daltaren.ecoghost.data.session.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<EcoApi> apiProvider;

  private final Provider<SessionStore> storeProvider;

  private final Provider<SessionEvents> eventsProvider;

  public AuthRepository_Factory(Provider<EcoApi> apiProvider, Provider<SessionStore> storeProvider,
      Provider<SessionEvents> eventsProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.eventsProvider = eventsProvider;
  }

  @Override
  public AuthRepository get() {
    return newInstance(apiProvider.get(), storeProvider.get(), eventsProvider.get());
  }

  public static AuthRepository_Factory create(Provider<EcoApi> apiProvider,
      Provider<SessionStore> storeProvider, Provider<SessionEvents> eventsProvider) {
    return new AuthRepository_Factory(apiProvider, storeProvider, eventsProvider);
  }

  /**
   * Static entry point that skips the providers; the argument order must match the constructor's
   * (api, store, events).
   */
  public static AuthRepository newInstance(EcoApi api, SessionStore store, SessionEvents events) {
    return new AuthRepository(api, store, events);
  }
}
