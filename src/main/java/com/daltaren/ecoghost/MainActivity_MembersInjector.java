/*
 * Sets MainActivity's auth, store and client fields from three providers. injectMembers fetches
 * one value per field in that order each time it runs.
 */
package com.daltaren.ecoghost;

import com.daltaren.ecoghost.data.AuthRepository;
import com.daltaren.ecoghost.data.session.SessionStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<SessionStore> storeProvider;

  private final Provider<OkHttpClient> clientProvider;

  public MainActivity_MembersInjector(Provider<AuthRepository> authProvider,
      Provider<SessionStore> storeProvider, Provider<OkHttpClient> clientProvider) {
    this.authProvider = authProvider;
    this.storeProvider = storeProvider;
    this.clientProvider = clientProvider;
  }

  /**
   * Wraps the three providers without calling them, so nothing is fetched until injectMembers
   * runs.
   */
  public static MembersInjector<MainActivity> create(Provider<AuthRepository> authProvider,
      Provider<SessionStore> storeProvider, Provider<OkHttpClient> clientProvider) {
    return new MainActivity_MembersInjector(authProvider, storeProvider, clientProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each get() happens at injection time, so the provider decides whether a new or a shared
    // instance arrives.
    injectAuth(instance, authProvider.get());
    injectStore(instance, storeProvider.get());
    injectClient(instance, clientProvider.get());
  }

  /**
   * The static setters assign the fields directly with no null check, which requires those fields
   * to be visible from this package.
   */
  public static void injectAuth(MainActivity instance, AuthRepository auth) {
    instance.auth = auth;
  }

  public static void injectStore(MainActivity instance, SessionStore store) {
    instance.store = store;
  }

  public static void injectClient(MainActivity instance, OkHttpClient client) {
    instance.client = client;
  }
}
