/*
 * Implements ApplyDao by holding the database it was built for. It has no DAO methods and so needs
 * no type converters, which is why getRequiredConverters returns an empty list.
 */
package com.jalrimex.newarch.data.local.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ApplyDao_Impl implements ApplyDao {
  public final RoomDatabase __db;

  public ApplyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
