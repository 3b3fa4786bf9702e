package com.jalrimex.newarch.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class UserEntity(
    @PrimaryKey val id: Int,
    val integral: Int,
    val nickname: String,
    val userEmail: String,
    val headImg: String,
    val userToken: String,
    val userLevelName: String
)
