/*
 * Builds the AppDatabase by passing the Context to DatabaseModule.INSTANCE.provideAppDatabase; a
 * null result fails in checkNotNullFromProvides instead of reaching consumers.
 */
package com.jalrimex.newarch.di;

import android.content.Context;

import com.jalrimex.newarch.data.local.AppDatabase;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class DatabaseModule_ProvideAppDatabaseFactory implements Provider<AppDatabase> {
  @SuppressWarnings("KotlinInternalInJava")
  public static AppDatabase provideAppDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppDatabase(context));
  }
}
