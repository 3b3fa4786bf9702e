/*
 * Combines an OkHttpClient and a Json instance into a Retrofit, the type that ApiModule's
 * providers take, via NetworkModule.INSTANCE.provideRetrofit; a null result fails in
 * checkNotNullFromProvides.
 */
package com.jalrimex.newarch.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public abstract class NetworkModule_ProvideRetrofitFactory implements Provider<Retrofit> {
  @SuppressWarnings("KotlinInternalInJava")
  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(okHttpClient, json));
  }
}
