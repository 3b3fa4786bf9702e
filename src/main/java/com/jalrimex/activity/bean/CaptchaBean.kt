package com.jalrimex.activity.bean

import kotlinx.serialization.Serializable

/**
 * Graphic captcha: image is a base64 data URI, captcha_id is sent back with the SMS request.
 */
@Serializable
class CaptchaBean {
    var code = 0
    var message = ""
    var image = ""
    var captcha_id = ""
}
