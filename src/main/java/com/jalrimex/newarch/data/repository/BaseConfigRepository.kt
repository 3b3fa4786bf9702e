/*
 * Caches the last base info fetched from BaseInfoApi in a StateFlow that observers can collect.
 * loadBaseInfo always fetches and replaces the cache. ensureLoaded fetches only while nothing is
 * cached. Template lookups read the cache synchronously and return empty or null until a load
 * succeeds.
 */
package com.jalrimex.newarch.data.repository

import android.util.Log
import com.jalrimex.newarch.data.remote.api.BaseInfoApi
import com.jalrimex.newarch.data.remote.dto.BaseInfoDto
import com.jalrimex.newarch.data.remote.dto.TemplateDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.coroutines.cancellation.CancellationException

/**
 * 基础配置仓库 —— 缓存 baseinfo（模板列表等）。
 */
class BaseConfigRepository(private val baseInfoApi: BaseInfoApi) {

    private val _baseInfo = MutableStateFlow<BaseInfoDto?>(null)
    val baseInfo: StateFlow<BaseInfoDto?> = _baseInfo.asStateFlow()

    suspend fun loadBaseInfo(): Result<BaseInfoDto> = try {
        val dto = baseInfoApi.getBaseInfo()
        // Set only on success, so a failed reload keeps the previous value.
        _baseInfo.value = dto
        Result.success(dto)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "loadBaseInfo failed", e)
        Result.failure(e)
    }

    suspend fun ensureLoaded() {
        // The Result is ignored; after a failure the cache stays null, so the next call tries
        // again. Concurrent callers may each fetch.
        if (_baseInfo.value == null) loadBaseInfo()
    }

    fun getTemplates(): List<TemplateDto> = _baseInfo.value?.template?.template ?: emptyList()

    /**
     * An exact name match; if names repeat, the first one wins.
     */
    fun getTemplate(name: String): TemplateDto? = getTemplates().firstOrNull { it.name == name }

    companion object { private const val TAG = "BaseConfigRepository" }
}
