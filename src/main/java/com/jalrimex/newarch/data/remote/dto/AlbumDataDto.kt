/*
 * Models a serialized album response carrying status fields, an optional web view setting and a
 * list of album entries.
 */
package com.jalrimex.newarch.data.remote.dto

import com.jalrimex.activity.bean.NewsWebViewSettingBean
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
class AlbumDataDto(
    var info: String = "",
    var status: Int = 0,
    var url: String = "",
    var code: Int = 0,
    var message: String = "",
    var setting: NewsWebViewSettingBean? = null,
    var data: kotlin.collections.List<AlbumDto> = ArrayList(),
)
