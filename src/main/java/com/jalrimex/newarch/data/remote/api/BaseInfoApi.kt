/*
 * Retrofit GET of v2/base-info, decoded into BaseInfoDto.
 */
package com.jalrimex.newarch.data.remote.api

import com.jalrimex.newarch.data.remote.dto.BaseInfoDto
import retrofit2.http.GET

interface BaseInfoApi {
    @GET("v2/base-info")
    suspend fun getBaseInfo(): BaseInfoDto
}
