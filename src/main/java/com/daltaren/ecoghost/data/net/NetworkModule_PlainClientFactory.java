/*
 * Supplies the OkHttpClient returned by NetworkModule.INSTANCE.plainClient() and fails if that
 * result is null. The factory holds no state, so create() hands back one shared instance kept in a
 * nested holder class.
 */
package com.daltaren.ecoghost.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_PlainClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return plainClient();
  }

  public static NetworkModule_PlainClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient plainClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.plainClient());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_PlainClientFactory INSTANCE = new NetworkModule_PlainClientFactory();
  }
}
