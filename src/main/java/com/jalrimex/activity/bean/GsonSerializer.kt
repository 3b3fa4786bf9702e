package com.jalrimex.activity.bean

import com.google.gson.Gson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder

/**
 * Lets kotlinx Json read and write the Gson-mapped Java beans (their static serializer()), so the
 * Kotlin screens map them exactly as the Java screens do. Works with the Json format only.
 */
class GsonSerializer<T>(private val type: Class<T>) : KSerializer<T> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): T =
        Gson().fromJson((decoder as JsonDecoder).decodeJsonElement().toString(), type)

    override fun serialize(encoder: Encoder, value: T) =
        (encoder as JsonEncoder).encodeJsonElement(Json.parseToJsonElement(Gson().toJson(value)))
}
