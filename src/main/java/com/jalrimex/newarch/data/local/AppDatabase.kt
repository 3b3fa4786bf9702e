/*
 * Defines the Room database at schema version 2 over the user, news channel, apply and politics
 * entity tables, with one abstract DAO accessor per group that Room implements. The companion
 * holds the migration that upgrades a version 1 file by creating the five non-user tables. Any
 * code building this database must register that migration, or version 1 files cannot be opened
 * without data loss.
 */
package com.jalrimex.newarch.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalrimex.activity.apply.bean.applyData
import com.jalrimex.activity.bean.PoliticsAgencies
import com.jalrimex.activity.bean.PoliticsArea
import com.jalrimex.activity.bean.PoliticsType
import com.jalrimex.activity.news.channel.NewsCartCls
import com.jalrimex.newarch.data.local.dao.ApplyDao
import com.jalrimex.newarch.data.local.dao.ChannelDao
import com.jalrimex.newarch.data.local.dao.PoliticsDao
import com.jalrimex.newarch.data.local.dao.UserDao
import com.jalrimex.newarch.data.local.entity.UserEntity

/**
 * With exportSchema off, Room writes no schema file. Raising version needs a further Migration
 * from 2, because MIGRATION_1_2 only covers the step from 1 to 2.
 */
@Database(
    entities = [
        UserEntity::class,
        NewsCartCls::class,
        applyData::class,

        PoliticsArea::class, PoliticsAgencies::class, PoliticsType::class,
    ],
    version = 2, exportSchema = false
)
abstract class AppDatabase : RoomDatabase(){

    abstract fun userDao(): UserDao
    abstract fun channelDao(): ChannelDao
    abstract fun applyDao(): ApplyDao
    abstract fun politicsDao(): PoliticsDao
    // 本地数据库 V1 迁移到 V2：新增数据表
    companion object {
        /**
         * Each statement uses IF NOT EXISTS, so a table that is already present does not abort the
         * upgrade. Names, types, NOT NULL flags and primary keys must match what Room derives from
         * the entity classes, or Room's schema check after migrate fails.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // UserInfoData is not created here, so it must already exist in version 1 files.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `NewsCartCls` (`id` TEXT NOT NULL, `name` TEXT, `tag` TEXT, `isshow` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `link` TEXT, `fixed` INTEGER NOT NULL, `pid` TEXT, `isparent` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `applyData` (`id` TEXT NOT NULL, `type` TEXT, `name` TEXT, `icon` TEXT, `waptype` TEXT, `sort` TEXT, `reurl` TEXT, `orders` INTEGER NOT NULL, `app_type` INTEGER NOT NULL, `webtype` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PoliticsArea` (`id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PoliticsAgencies` (`id` TEXT NOT NULL, `area_id` TEXT, `name` TEXT, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `PoliticsType` (`id` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`id`))"
                )
            }
        }
    }
}
