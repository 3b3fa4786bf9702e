package com.jalrimex.newarch.data.remote

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint - 通过 EntryPoint 拿到 [LegacyHttp] 实例。
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface LegacyHttpEntryPoint {
    /**
     * Resolved from SingletonComponent, for callers that Hilt cannot inject directly.
     */
    fun legacyHttp(): LegacyHttp
}
