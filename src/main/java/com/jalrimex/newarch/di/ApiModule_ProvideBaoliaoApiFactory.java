/*
 * Static entry point that forwards to ApiModule.INSTANCE.provideBaoliaoApi and, through
 * checkNotNullFromProvides, fails at once if that returns null.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.api.BaoliaoApi;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public abstract class ApiModule_ProvideBaoliaoApiFactory implements Provider<BaoliaoApi> {
  @SuppressWarnings("KotlinInternalInJava")
  public static BaoliaoApi provideBaoliaoApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideBaoliaoApi(retrofit));
  }
}
