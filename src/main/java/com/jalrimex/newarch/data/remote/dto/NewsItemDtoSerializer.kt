/*
 * Converts a news item between JSON and NewsItemDto by way of a JsonObject. deserialize reads the
 * eight known keys leniently, falling back to empty values instead of throwing, and keeps other
 * non-null primitive fields as text in extras. serialize writes the known fields and the extras
 * back into one flat object.
 */
package com.jalrimex.newarch.data.remote.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

object NewsItemDtoSerializer : KSerializer<NewsItemDto> {

    /**
     * Used only for the nested data list; ignoreUnknownKeys lets sub-items carry fields that
     * NewsSubItemDto does not declare.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Keys that map to constructor fields; every other key may end up in extras.
     */
    private val knownKeys = setOf("id", "template", "type", "title", "url", "img", "page_title", "data")

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("NewsItemDto")

    override fun deserialize(decoder: Decoder): NewsItemDto {
        val obj = decoder.decodeSerializableValue(kotlinx.serialization.json.JsonObject.serializer())
        val extras = mutableMapOf<String, String>()
        for ((k, v) in obj) {
            // Nested objects, arrays and null are dropped, while strings, numbers and booleans
            // keep their text, so "rank": 3 is stored as "3".
            if (k !in knownKeys && v is kotlinx.serialization.json.JsonPrimitive && v !is kotlinx.serialization.json.JsonNull) {
                extras[k] = v.content
            }
        }
        // 用安全解析：空字符串 / 类型不匹配都回退默认值，不抛异常
        return NewsItemDto(
            id = obj.str("id"),
            template = obj.str("template"),
            type = obj.str("type"),
            title = obj.str("title"),
            url = obj.str("url"),
            img = obj.str("img"),
            page_title = obj.str("page_title"),
            data = (obj["data"] as? JsonArray)?.let {
                // One bad element empties the whole list rather than failing the item; a missing
                // or non-array data also yields an empty list.
                runCatching {
                    json.decodeFromJsonElement(
                        ListSerializer(NewsSubItemDto.serializer()), it
                    )
                }.getOrElse { emptyList() }
            } ?: emptyList(),
            extras = extras,
        )
    }

    override fun serialize(encoder: Encoder, value: NewsItemDto) {
        val map = mutableMapOf<String, kotlinx.serialization.json.JsonElement>()
        // Known fields are always written as JSON strings, so an id read from 42 goes back out as
        // "42".
        map["id"] = kotlinx.serialization.json.JsonPrimitive(value.id)
        map["template"] = kotlinx.serialization.json.JsonPrimitive(value.template)
        map["type"] = kotlinx.serialization.json.JsonPrimitive(value.type)
        map["title"] = kotlinx.serialization.json.JsonPrimitive(value.title)
        map["url"] = kotlinx.serialization.json.JsonPrimitive(value.url)
        map["img"] = kotlinx.serialization.json.JsonPrimitive(value.img)
        map["page_title"] = kotlinx.serialization.json.JsonPrimitive(value.page_title)
        map["data"] = json.encodeToJsonElement(
            ListSerializer(NewsSubItemDto.serializer()), value.data
        )
        // Extras are written last, so an extras key equal to a known key replaces that field, and
        // every value is written as a string.
        for ((k, v) in value.extras) {
            map[k] = kotlinx.serialization.json.JsonPrimitive(v)
        }
        encoder.encodeSerializableValue(
            kotlinx.serialization.json.JsonObject.serializer(),
            kotlinx.serialization.json.JsonObject(map),
        )
    }

    /**
     * Missing, null or non-primitive values give "". A quoted string is kept even when empty, but
     * an unquoted literal is kept only if non-blank, so 42 becomes "42".
     */
    private fun kotlinx.serialization.json.JsonObject.str(key: String): String =
        (this[key] as? kotlinx.serialization.json.JsonPrimitive)
            ?.takeIf { it !is kotlinx.serialization.json.JsonNull && (it.isString || it.content.isNotBlank()) }
            ?.content ?: ""
}
