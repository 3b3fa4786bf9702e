/*
 * Room access to UserInfoData used as a one-user store: insertUser replaces a row with the same
 * key, deleteUser clears every row, and getUser returns one row or null.
 */
package com.jalrimex.newarch.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalrimex.newarch.data.local.entity.UserEntity

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserEntity)

    @Query("DELETE FROM UserInfoData")
    fun deleteUser()

    @Query("SELECT * FROM UserInfoData LIMIT 1")
    fun getUser(): UserEntity?
}
