/*
 * Builds the app-wide network objects for Hilt: one Json configuration, two OkHttpClients and one
 * Retrofit. Both clients share the same header interceptor and 15-second connect and write
 * timeouts. The download client is reached only through its "download" @Named qualifier, while
 * Retrofit takes the unqualified client. Retrofit also takes the Json instance, so its converter
 * decodes and encodes bodies with the settings below.
 */
package com.jalrimex.newarch.di

import com.jalrimex.base.BaseUrl
import com.jalrimex.newarch.data.remote.interceptor.ZzjjHeaderInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * NetworkModule —— 网络请求（Retrofit）的对象装配入口。
 *
 * 分层关系：
 *   provideJson()                 → Json（kotlinx.serialization JSON 解析配置）
 *   provideOkHttpClient()         → OkHttpClient（请求头拦截器 + 日志）
 *   provideDownloadOkHttpClient() → 下载用 OkHttpClient（不限制读取超时）
 *   provideRetrofit()             → Retrofit（基于 OkHttpClient + KotlinSerialization）
 *
 * 所有方法均带 @Singleton，确保全局唯一实例。
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

  /**
   * Unknown JSON fields are skipped instead of failing decoding, lenient parsing accepts loosely
   * formatted input, and properties still holding their default values are still written when
   * encoding.
   */
  @Provides
  @Singleton
  fun provideJson(): Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
  }

  @Provides
  @Singleton
  fun provideOkHttpClient(
    headerInterceptor: ZzjjHeaderInterceptor,
  ): OkHttpClient {
    return OkHttpClient.Builder()
      .addInterceptor(headerInterceptor)
      .addInterceptor(
        HttpLoggingInterceptor().apply {
          level = HttpLoggingInterceptor.Level.NONE
        },
      )
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(15, TimeUnit.SECONDS)
      .writeTimeout(15, TimeUnit.SECONDS)
      .build()
  }

  @Provides
  @Singleton
  @Named("download")
  fun provideDownloadOkHttpClient(
    headerInterceptor: ZzjjHeaderInterceptor,
  ): OkHttpClient {
    // A read timeout of 0 means OkHttp never times out a read, so a slow, long body stream is not
    // cut off mid-transfer; this client also carries no logging interceptor.
    return OkHttpClient.Builder()
      .addInterceptor(headerInterceptor)
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(0, TimeUnit.SECONDS)
      .writeTimeout(15, TimeUnit.SECONDS)
      .build()
  }

  @Provides
  @Singleton
  fun provideRetrofit(okHttpClient: OkHttpClient, json: Json): Retrofit {
    return Retrofit.Builder()
      .baseUrl(BaseUrl.HOST)
      .client(okHttpClient)
      .addConverterFactory(
        json.asConverterFactory(
          "application/json".toMediaType(),
        ),
      )
      .build()
  }
}
