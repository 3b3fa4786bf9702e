/*
 * Builds an OkHttpClient from the ZzjjHeaderInterceptor via
 * NetworkModule.INSTANCE.provideOkHttpClient. The same interceptor type also feeds the download
 * client. A null result fails in checkNotNullFromProvides.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.interceptor.ZzjjHeaderInterceptor;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public abstract class NetworkModule_ProvideOkHttpClientFactory implements Provider<OkHttpClient> {
  @SuppressWarnings("KotlinInternalInJava")
  public static OkHttpClient provideOkHttpClient(ZzjjHeaderInterceptor headerInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(headerInterceptor));
  }
}
