/*
 * Adds headers to each outgoing OkHttp request. For hosts that match the pattern, or equal the
 * host of BaseUrl.HOST, it builds a comma-separated key=value string from user and device data and
 * attaches it as zzjj-header. Every request also gets X-Requested-With. The repositories are read
 * on every call, so the header carries whatever values they hold at send time.
 */
package com.jalrimex.newarch.data.remote.interceptor

import android.text.TextUtils
import com.jalrimex.base.BaseUrl
import com.jalrimex.newarch.data.repository.DeviceInfoRepository
import com.jalrimex.newarch.data.repository.UserRepository
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 认证 / 头信息拦截器
 *
 * 只对服务器（BaseUrl.HOST）和 DOMAIN_PATTERN 匹配的域名注入 zzjj-header。
 * 其余请求只加 X-Requested-With。
 */
class ZzjjHeaderInterceptor(
    private val userRepository: UserRepository,
    private val deviceInfoRepository: DeviceInfoRepository
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val builder = original.newBuilder()
        val host = original.url.host

        // matches() must fit the whole host, so one of the listed names must be the second-to-last
        // label: name.tld and sub.name.tld pass, but name.co.uk fails. BaseUrl.HOST is parsed
        // again on each request.
        if (DOMAIN_PATTERN.matches(host) || host == BaseUrl.HOST.toHttpUrl().host) {
            val zzjjHeader = buildZzjjHeader()
            // addHeader appends rather than replaces, so a zzjj-header already on the request is
            // kept next to this one.
            builder.addHeader("zzjj-header", zzjjHeader)
        }

        // 带上标准 Header
        builder.addHeader("X-Requested-With", "XMLHttpRequest")

        return chain.proceed(builder.build())
    }

    /**
     * Values are appended exactly as the repositories return them, with no escaping, so a comma
     * inside a value would split a pair.
     */
    fun buildZzjjHeader(): String {
        val uId = userRepository.getUserId()
        val token = userRepository.getUserToken()
        val deviceToken = deviceInfoRepository.getDeviceToken()
        val baseHeader = buildString {
            append("uId=").append(uId)
            append(",uToken=").append(token)
            append(",appVersion=").append(deviceInfoRepository.getAppVersion())
            append(",deviceToken=").append(deviceToken)
            append(",deviceType=1,AppRequest=1,apiVersion=1.1.20201205,ApiRequest=1")
        }
        val hwLegacyToken = deviceInfoRepository.getHwLegacyToken()
        // TextUtils.isEmpty treats null and "" alike, so the hwLegacyToken pair is added only when
        // a real token exists.
        return if (!TextUtils.isEmpty(hwLegacyToken)) {
            "$baseHeader,hwLegacyToken=$hwLegacyToken"
        } else {
            baseHeader
        }
    }

    /**
     * The regex is compiled once and shared by all instances.
     */
    companion object {
        /** 匹配 xxx.examplenews.xxx / examplenews.xxx / xxx.examplecity.xxx / examplecity.xxx */
        private val DOMAIN_PATTERN = Regex("(\\S*\\.|^)((examplenews|examplecity)\\.)[^.\\s]+")
    }
}
