/*
 * Maps one UserInfoData row. Several property names differ from their column names, such as
 * integral stored as jf, so queries must use the column names.
 */
package com.jalrimex.newarch.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "UserInfoData")
data class UserEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "jf") val integral: Int,
    @ColumnInfo(name = "name") val nickname: String,
    @ColumnInfo(name = "email") val userEmail: String,
    @ColumnInfo(name = "head_img") val headImg: String,
    @ColumnInfo(name = "token") val userToken: String,
    @ColumnInfo(name = "level") val userLevelName: String
)
