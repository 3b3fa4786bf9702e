/*
 * Deserializes a submission response, merging two status conventions into one success flag and a
 * user-facing message.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BaoliaoResp(
    val status: Int = 0,
    val info: String? = null,
    val code: Int = 0,
    val message: String? = null,
    val url: String? = null
) {
    /**
     * Either field can signal success, so status 1 with code 0 still counts.
     */
    val isSuccess: Boolean
        get() = code == 200 || status == 1

    /**
     * Blank strings are skipped like null; the fixed text is picked by isSuccess.
     */
    val displayMessage: String
        get() = message?.takeIf { it.isNotBlank() }
            ?: info?.takeIf { it.isNotBlank() }
            ?: if (isSuccess) "爆料成功" else "提交失败，请稍后重试"
}
