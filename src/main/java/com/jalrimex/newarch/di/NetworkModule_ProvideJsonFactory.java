/*
 * Obtains the Json instance from NetworkModule.INSTANCE.provideJson and fails immediately through
 * checkNotNullFromProvides if it is null.
 */
package com.jalrimex.newarch.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public abstract class NetworkModule_ProvideJsonFactory implements Provider<Json> {
  @SuppressWarnings("KotlinInternalInJava")
  public static Json provideJson() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideJson());
  }
}
