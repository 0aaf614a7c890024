// Stand-in for the app's backend (and Supabase auth), used for running and testing the app here:
// small JSON helpers for writing answers by hand and reading request bodies leniently.
package com.zalvinia.nexus.stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import java.time.Instant

/**
 * Builds JSON from plain values, maps and lists, unknown types as text, and reads it leniently:
 * each getter takes the first listed key present and non-null, accepting quoted numbers and
 * booleans.
 */
fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to js(it.second) })

fun parseJson(text: String): JsonElement? = runCatching { Json.parseToJsonElement(text) }.getOrNull()

fun JsonObject.el(vararg keys: String): JsonElement? = keys.firstNotNullOfOrNull { k -> this[k]?.takeIf { it !is JsonNull } }
fun JsonObject.str(vararg keys: String): String? = (el(*keys) as? JsonPrimitive)?.contentOrNull
fun JsonObject.int(vararg keys: String): Int? = str(*keys)?.toDoubleOrNull()?.toInt()
fun JsonObject.bool(vararg keys: String): Boolean? = (el(*keys) as? JsonPrimitive)?.let { it.booleanOrNull ?: it.contentOrNull?.toBooleanStrictOrNull() }
fun JsonObject.arr(vararg keys: String): JsonArray? = el(*keys) as? JsonArray
fun JsonObject.o(vararg keys: String): JsonObject? = el(*keys) as? JsonObject
fun JsonArray.strings(): List<String> = mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
fun JsonObject.add(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(this + pairs.associate { it.first to js(it.second) })

fun iso(ms: Long): String = Instant.ofEpochMilli(ms).toString()
