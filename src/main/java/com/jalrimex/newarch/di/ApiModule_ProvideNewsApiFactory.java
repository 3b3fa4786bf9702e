/*
 * Static entry point that hands the Retrofit to ApiModule.INSTANCE.provideNewsApi and rejects a
 * null result through checkNotNullFromProvides.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.api.NewsApi;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public abstract class ApiModule_ProvideNewsApiFactory implements Provider<NewsApi> {
  @SuppressWarnings("KotlinInternalInJava")
  public static NewsApi provideNewsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideNewsApi(retrofit));
  }
}
