/*
 * Keeps the single local user record both in memory and in a StateFlow, mirroring DAO writes. The
 * constructor starts an IO load, and the synchronous getters query the DAO themselves on the
 * calling thread if that load has not yet set currentUser. login and logout write the DAO before
 * updating the cache and the flow. The sync methods run them fire-and-forget on IO, so their
 * changes appear asynchronously.
 */
package com.jalrimex.newarch.data.repository

import com.jalrimex.activity.user.base.UserInfoDataBean
import com.jalrimex.newarch.data.local.dao.UserDao
import com.jalrimex.newarch.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 用户数据仓库，封装本地数据库的读写操作，
 * 并通过 StateFlow 暴露当前用户状态变化。
 */
class UserRepository(private val userDao: UserDao) {

    /**
     * Volatile so a value written on an IO thread is visible to getters called from other threads.
     */
    @Volatile
    private var currentUser: UserEntity? = null

    private val _userState = MutableStateFlow<UserEntity?>(null)
    /** 用户状态流 */
    val userState: StateFlow<UserEntity?> = _userState.asStateFlow()

    init {
        CoroutineScope(Dispatchers.IO).launch {
            val user = userDao.getUser()
            currentUser = user
            _userState.value = user
        }
    }

    /** 同步读取当前用户 ID，未登录时返回 0 */
    fun getUserId(): Int {
        if (currentUser == null) {
            currentUser = userDao.getUser()
        }
        // A null result from the DAO (no stored user) yields 0, and the next call queries again.
        return currentUser?.id ?: 0
    }

    /** 同步读取当前用户 Token，未登录时返回空字符串 */
    fun getUserToken(): String {
        if (currentUser == null) {
            currentUser = userDao.getUser()
        }
        return currentUser?.userToken ?: ""
    }

    /** 保存用户信息到本地，并更新状态流 */
    suspend fun login(user: UserEntity) {
        userDao.insertUser(user)
        currentUser = user
        _userState.value = user
    }

    /** 清除本地用户信息，并更新状态流 */
    suspend fun logout() {
        userDao.deleteUser()
        currentUser = null
        _userState.value = null
    }

    /**
     * 将老架构登录的用户数据同步到新架构。
     */
    fun syncLoginFromOldArch(bean: UserInfoDataBean) {
        // Null strings from the bean become empty strings, matching the getters' not-logged-in
        // defaults.
        val entity = UserEntity(
            id = bean.id,
            integral = bean.integral,
            nickname = bean.nickname ?: "",
            userEmail = bean.user_email ?: "",
            headImg = bean.head_img ?: "",
            userToken = bean.user_token ?: "",
            userLevelName = bean.user_level_name ?: "",
        )
        CoroutineScope(Dispatchers.IO).launch {
            login(entity)
        }
    }

    /**
     * 将老架构的登出同步到新架构。
     */
    fun syncLogoutFromOldArch() {
        CoroutineScope(Dispatchers.IO).launch {
            logout()
        }
    }
}
