package com.jalrimex.newarch.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalrimex.newarch.data.local.AppDatabase
import com.jalrimex.newarch.data.local.dao.UserDao
import com.jalrimex.newarch.data.local.migration.XUtilsDbImporter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DatabaseModule —— 本地数据库（Room）的对象装配入口。
 *
 * [AppDatabase] 由 Room 生成，Hilt 无法直接构建它，所以通过 @Module 告诉 Hilt：
 *   "当有人要 AppDatabase 时调这里的方法；当有人要 UserDao 时调那里的方法"
 *
 * 安装在 SingletonComponent 中，数据库在整个进程内只创建一份。
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

  /**
   * 告诉 Hilt：当有人需要 AppDatabase 时，调用这个方法。
   *
   * 参数 context：由 Hilt 注入的 ApplicationContext
   *
   * Room.databaseBuilder 做了什么：
   *   1. 使用数据库文件 zzjj-app.db
   *   2. 应用 MIGRATION_1_2 迁移
   *   3. allowMainThreadQueries：允许在主线程读写数据库
   *   4. 每次打开数据库时尝试导入旧的 xUtils 数据库数据
   *
   * 构建完成后在 IO 线程上提前打开一次可写数据库。
   */
  @Provides
  @Singleton
  fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
    // The migration, main-thread queries and the import callback all apply to this one database
    // instance for the whole process.
    return Room.databaseBuilder(
      context,
      AppDatabase::class.java,
      "zzjj-app.db",
    ).apply {
      addMigrations(AppDatabase.MIGRATION_1_2)
      // DAO calls made on the UI thread do not throw, but they block it while the query runs.
      allowMainThreadQueries()
      addCallback(
        object : RoomDatabase.Callback() {
          override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // This runs on every open, not only on creation, so importIfNeeded has to skip data it
            // already imported.
            XUtilsDbImporter.importIfNeeded(context, db)
          }
        },
      )
    }.build().also { database ->
      CoroutineScope(Dispatchers.IO).launch {
        // Reading writableDatabase opens the database on an IO thread, so the migration and the
        // onOpen import can run before the first query arrives.
        database.openHelper.writableDatabase
      }
    }
  }

  /**
   * 告诉 Hilt：[UserDao] 直接从数据库对象拿。
   */
  @Provides
  fun provideUserDao(database: AppDatabase): UserDao {
    return database.userDao()
  }
}
