/*
 * Stores each read news ID as a true-valued key in private preferences; loadReadIds copies those
 * keys into a new set.
 */
package com.jalrimex.newarch.data.repository

import android.content.Context
import android.content.SharedPreferences

class ReadStateRepository(private val appContext: Context) {

    private val readSp: SharedPreferences =
        appContext.getSharedPreferences("read_news_setting", Context.MODE_PRIVATE)

    fun loadReadIds(): Set<String> {

        // Entries holding any other value or type are skipped.
        return readSp.all
            .filterValues { it == true }
            .keys
            .toHashSet()
    }

    fun markAsRead(id: String) {
        readSp.edit().putBoolean(id, true).apply()
    }

}
