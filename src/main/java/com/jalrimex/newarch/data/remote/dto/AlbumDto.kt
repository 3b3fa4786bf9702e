/*
 * Models one album entry as an image string and a description, each decoding to empty when
 * missing.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
class AlbumDto(
    var img: String = "",
    var desc: String = "",
)
