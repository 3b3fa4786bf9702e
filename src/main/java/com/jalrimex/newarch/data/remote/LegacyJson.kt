/*
 * Holds one shared lenient Json configuration and helpers that read JSON text and JsonObject
 * fields without throwing on absent or unconvertible values. Parse and decode functions return
 * null for null, blank or unparseable text, because runCatching swallows the exception, so callers
 * must treat null as failure. Field getters convert with the library's OrNull accessors and return
 * the fallback when the object is null, the key is absent or the value doesn't convert. The put
 * helpers leave their input unchanged and return a new JsonObject.
 */
package com.jalrimex.newarch.data.remote

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 全局 kotlinx.serialization Json 实例 + JsonObject 取值工具。
 *
 * 命名规则：
 *   - [json] —— 序列化器单例
 *   - parseObject / has / str / int / bool / obj / arr —— 基于 JsonObject 的宽松取值，取不到时返回 fallback
 *   - typed serialization 风格：decode / decodeList —— 用传入的 [KSerializer] 强类型解码
 */
object LegacyJson {
    /** 全局单例 Json 实例：忽略未知字段、宽松解析、强制默认值、不输出 null */
    val json: Json = Json {
        // Unknown server fields are skipped, and with coerceInputValues a null or unrecognized
        // enum value for a non-null property that has a default decodes as that default.
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        // With explicitNulls off, null properties are left out when encoding, and missing nullable
        // fields decode as null.
        explicitNulls = false
    }

    // ─── 主入口 ──────────────────────────────────────────────────────────
    @JvmStatic
    fun parseObject(text: String?): JsonObject? =
        if (text.isNullOrBlank()) null else runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()

    /**
     * Valid JSON whose root is an object or a primitive also gives null, because the cast fails
     * instead of throwing.
     */
    @JvmStatic
    fun parseArray(text: String?): JsonArray? =
        if (text.isNullOrBlank()) null else runCatching { json.parseToJsonElement(text) as? JsonArray }.getOrNull()

    @JvmStatic
    fun emptyObject(): JsonObject = JsonObject(emptyMap())

    // ─── JsonObject 取值 ────────────────────────────────────────────────
    @JvmStatic
    fun has(obj: JsonObject?, key: String): Boolean =
        obj != null && obj.containsKey(key)

    /**
     * Numbers and booleans come back as their text, so {"n":3} gives "3"; a JSON null gives the
     * fallback.
     */
    @JvmStatic
    @JvmOverloads
    fun str(obj: JsonObject?, key: String, fallback: String = ""): String =
        obj?.get(key)?.jsonPrimitive?.contentOrNull ?: fallback

    @JvmStatic
    fun int(obj: JsonObject?, key: String, fallback: Int = 0): Int =
        obj?.get(key)?.jsonPrimitive?.intOrNull ?: fallback

    @JvmStatic
    @JvmOverloads
    fun bool(obj: JsonObject?, key: String, fallback: Boolean = false): Boolean =
        obj?.get(key)?.jsonPrimitive?.booleanOrNull ?: fallback

    @JvmStatic
    fun float(obj: JsonObject?, key: String, fallback: Float): Float =
        obj?.get(key)?.jsonPrimitive?.floatOrNull ?: fallback

    /** 把 k/v 写到（副本的）新 JsonObject。 */
    @JvmStatic
    fun putString(obj: JsonObject, key: String, value: String): JsonObject =
        JsonObject(obj.toMutableMap().apply { put(key, JsonPrimitive(value)) })
    /**
     * As in putString, an existing key is overwritten in the copy.
     */
    @JvmStatic
    fun putBoolean(obj: JsonObject, key: String, value: Boolean): JsonObject =
        JsonObject(obj.toMutableMap().apply { put(key, JsonPrimitive(value)) })
    @JvmStatic
    @JvmOverloads
    fun intValue(obj: JsonObject?, key: String, fallback: Int = 0): Int =
        int(obj, key, fallback)

    @JvmStatic
    @JvmOverloads
    fun floatValue(obj: JsonObject?, key: String, fallback: Float = 0f): Float =
        float(obj, key, fallback)

    /**
     * A missing key and a value of another JSON type both give null.
     */
    @JvmStatic
    fun obj(obj: JsonObject?, key: String): JsonObject? =
        obj?.get(key) as? JsonObject

    @JvmStatic
    fun arr(obj: JsonObject?, key: String): JsonArray? =
        obj?.get(key) as? JsonArray

    // ─── Typed serialization ────────────────────────────────────────────
    @JvmStatic
    fun <T> decode(text: String?, serializer: KSerializer<T>): T? =
        if (text.isNullOrBlank()) null else runCatching { json.decodeFromString(serializer, text) }.getOrNull()

    /**
     * If one element fails to decode, the whole result is null, not a shorter list.
     */
    @JvmStatic
    fun <T> decodeList(text: String?, serializer: KSerializer<T>): List<T>? =
        if (text.isNullOrBlank()) null else
            runCatching { json.decodeFromString(ListSerializer(serializer), text) }.getOrNull()

    // ─── String 列表快捷 ────────────────────────────────────────────────
    @JvmStatic
    fun stringList(text: String?): List<String>? =
        decodeList(text, String.serializer())
}
