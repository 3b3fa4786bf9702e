/*
 * Gets the UserDao from the given AppDatabase through DatabaseModule.INSTANCE.provideUserDao; a
 * null result fails in checkNotNullFromProvides instead of being injected.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.local.AppDatabase;
import com.jalrimex.newarch.data.local.dao.UserDao;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class DatabaseModule_ProvideUserDaoFactory implements Provider<UserDao> {
  @SuppressWarnings("KotlinInternalInJava")
  public static UserDao provideUserDao(AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserDao(appDatabase));
  }
}
