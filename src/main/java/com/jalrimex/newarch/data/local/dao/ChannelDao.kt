/*
 * Room DAO interface with no methods; AppDatabase_Impl.channelDao returns its implementation.
 */
package com.jalrimex.newarch.data.local.dao

import androidx.room.Dao

@Dao
interface ChannelDao
