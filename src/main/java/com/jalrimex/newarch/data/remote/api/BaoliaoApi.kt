/*
 * Retrofit multipart POST to v2/feed that sends phone, name and content as text parts plus any
 * number of image parts, and decodes a BaoliaoResp.
 */
package com.jalrimex.newarch.data.remote.api

import com.jalrimex.newarch.data.remote.dto.BaoliaoResp
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface BaoliaoApi {
    @Multipart
    @POST("v2/feed")
    suspend fun submitBaoliao(
        @Part("phone") phone: RequestBody,
        @Part("name") name: RequestBody,
        @Part("content") content: RequestBody,
        @Part images: List<MultipartBody.Part>
    ): BaoliaoResp
}
