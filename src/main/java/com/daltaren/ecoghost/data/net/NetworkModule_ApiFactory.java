/*
 * Obtains the EcoApi binding by delegating to NetworkModule.INSTANCE.api with an OkHttpClient, a
 * SessionStore and a SessionEvents resolved from providers. get() resolves all three on each call.
 * The static api() method makes the module call and then rejects a null result through
 * Preconditions.checkNotNullFromProvides, so a module method returning null fails here rather than
 * later in a consumer.
 */
package com.daltaren.ecoghost.data.net;

import com.daltaren.ecoghost.data.session.SessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ApiFactory implements Factory<EcoApi> {
  private final Provider<OkHttpClient> plainProvider;

  private final Provider<SessionStore> sessionProvider;

  private final Provider<SessionEvents> eventsProvider;

  public NetworkModule_ApiFactory(Provider<OkHttpClient> plainProvider,
      Provider<SessionStore> sessionProvider, Provider<SessionEvents> eventsProvider) {
    this.plainProvider = plainProvider;
    this.sessionProvider = sessionProvider;
    this.eventsProvider = eventsProvider;
  }

  @Override
  public EcoApi get() {
    return api(plainProvider.get(), sessionProvider.get(), eventsProvider.get());
  }

  public static NetworkModule_ApiFactory create(Provider<OkHttpClient> plainProvider,
      Provider<SessionStore> sessionProvider, Provider<SessionEvents> eventsProvider) {
    return new NetworkModule_ApiFactory(plainProvider, sessionProvider, eventsProvider);
  }

  public static EcoApi api(OkHttpClient plain, SessionStore session, SessionEvents events) {
    // The null check runs before returning, so injected consumers never receive a null EcoApi from
    // this path.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.api(plain, session, events));
  }
}
