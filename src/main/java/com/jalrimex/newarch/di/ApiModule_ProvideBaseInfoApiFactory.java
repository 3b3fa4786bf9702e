/*
 * Static entry point that passes the Retrofit to ApiModule.INSTANCE.provideBaseInfoApi and rejects
 * a null result through checkNotNullFromProvides.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.api.BaseInfoApi;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public abstract class ApiModule_ProvideBaseInfoApiFactory implements Provider<BaseInfoApi> {
  @SuppressWarnings("KotlinInternalInJava")
  public static BaseInfoApi provideBaseInfoApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideBaseInfoApi(retrofit));
  }
}
