/*
 * Builds the download OkHttpClient by handing the ZzjjHeaderInterceptor to
 * NetworkModule.INSTANCE.provideDownloadOkHttpClient; checkNotNullFromProvides turns a null result
 * into an immediate failure rather than a null dependency.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.interceptor.ZzjjHeaderInterceptor;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public abstract class NetworkModule_ProvideDownloadOkHttpClientFactory implements Provider<OkHttpClient> {
  @SuppressWarnings("KotlinInternalInJava")
  public static OkHttpClient provideDownloadOkHttpClient(ZzjjHeaderInterceptor headerInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDownloadOkHttpClient(headerInterceptor));
  }
}
