/*
 * Implements UserDao on the UserInfoData table. One insert-or-replace adapter writes all seven
 * columns, and one shared DELETE statement with no WHERE clause clears the whole table. getUser
 * reads back at most one row. The adapter and the delete statement are built once in the
 * constructor around the same RoomDatabase, and every later call reuses them. Both writes run
 * inside a transaction that is marked successful only if the statement returns without throwing.
 */
package com.jalrimex.newarch.data.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalrimex.newarch.data.local.entity.UserEntity;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The database that every statement and query below runs against; it also owns the transactions
  // that insertUser and deleteUser open and close.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that conflicts with an existing one replaces it instead of making
        // the insert fail.
        return "INSERT OR REPLACE INTO `UserInfoData` (`id`,`jf`,`name`,`email`,`head_img`,`token`,`level`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserEntity entity) {
        // Bind positions 1 to 7 follow the column order in the INSERT text, and the entity getters
        // map to differently named columns (getIntegral to jf, getNickname to name), so reordering
        // either side silently misaligns values.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getIntegral());
        statement.bindString(3, entity.getNickname());
        statement.bindString(4, entity.getUserEmail());
        statement.bindString(5, entity.getHeadImg());
        statement.bindString(6, entity.getUserToken());
        statement.bindString(7, entity.getUserLevelName());
      }
    };
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM UserInfoData";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final UserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser() {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is shared across calls; the outer finally returns it through release
    // even when the transaction throws, so the next deleteUser can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public UserEntity getUser() {
    final String _sql = "SELECT * FROM UserInfoData LIMIT 1";
    // Zero arguments because the query text has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved by column name and throws if the column is absent, so a table
      // missing any of the seven columns fails here even when it holds no rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIntegral = CursorUtil.getColumnIndexOrThrow(_cursor, "jf");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfHeadImg = CursorUtil.getColumnIndexOrThrow(_cursor, "head_img");
      final int _cursorIndexOfUserToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserLevelName = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final UserEntity _result;
      // An empty table returns null rather than an empty entity, so callers must handle the
      // no-user case; after deleteUser this is always the result.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpIntegral;
        _tmpIntegral = _cursor.getInt(_cursorIndexOfIntegral);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final String _tmpUserEmail;
        _tmpUserEmail = _cursor.getString(_cursorIndexOfUserEmail);
        final String _tmpHeadImg;
        _tmpHeadImg = _cursor.getString(_cursorIndexOfHeadImg);
        final String _tmpUserToken;
        _tmpUserToken = _cursor.getString(_cursorIndexOfUserToken);
        final String _tmpUserLevelName;
        _tmpUserLevelName = _cursor.getString(_cursorIndexOfUserLevelName);
        _result = new UserEntity(_tmpId,_tmpIntegral,_tmpNickname,_tmpUserEmail,_tmpHeadImg,_tmpUserToken,_tmpUserLevelName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run on every path, including when
      // reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every mapped column is an int or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
