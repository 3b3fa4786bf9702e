/*
 * Wraps the Hilt-provided AppDatabase so code that cannot be injected can still reach its DAOs.
 * of() fetches the singleton-scoped LegacyDb through an entry point, and each accessor forwards to
 * the database.
 */
package com.jalrimex.newarch.data.local

import android.content.Context
import com.jalrimex.newarch.data.local.dao.ApplyDao
import com.jalrimex.newarch.data.local.dao.ChannelDao
import com.jalrimex.newarch.data.local.dao.PoliticsDao
import com.jalrimex.newarch.data.local.dao.UserDao
import dagger.hilt.android.EntryPointAccessors

/**
 *
 * .of(applicationContext)
 * 获取LegacyDb数据库对象
 * dao 操作
 *
 */
class LegacyDb(private val database: AppDatabase) {

    fun userDao(): UserDao = database.userDao()

    fun channelDao(): ChannelDao = database.channelDao()

    fun applyDao(): ApplyDao = database.applyDao()

    fun politicsDao(): PoliticsDao = database.politicsDao()

    companion object {
        @JvmStatic
        fun of(context: Context): LegacyDb {
            // fromApplication needs the application context, so any Context passed in is reduced
            // to it.
            val appContext = context.applicationContext
            return EntryPointAccessors
                .fromApplication(appContext, LegacyDbEntryPoint::class.java)
                .legacyDb()
        }
    }
}
