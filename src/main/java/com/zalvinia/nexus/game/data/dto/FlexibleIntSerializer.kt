/*
 * Converts nullable Ints in both directions. It reads whole JSON elements when the codec is JSON,
 * and uses plain int calls for any other format.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Deserializes Int values given either as JSON numbers or as numeric strings.
 * JSON null and values that cannot be parsed as Int yield null.
 */
object FlexibleIntSerializer : KSerializer<Int?> {
    override val descriptor = PrimitiveSerialDescriptor("FlexibleInt", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Int? {
        if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()
            if (element is JsonNull) return null
            // An object or array throws here instead of giving null.
            val prim = element.jsonPrimitive
            // If intOrNull finds no Int, the raw content is tried with toIntOrNull, so inputs like
            // 3.5 or "abc" end as null.
            return prim.intOrNull ?: prim.contentOrNull?.toIntOrNull()
        }
        // For other formats, any error thrown while reading the int becomes null.
        return try { decoder.decodeInt() } catch (_: Throwable) { null }
    }

    override fun serialize(encoder: Encoder, value: Int?) {
        if (encoder is JsonEncoder) {
            // JSON writes an explicit null, which deserialize reads back as null.
            encoder.encodeJsonElement(if (value != null) JsonPrimitive(value) else JsonNull)
        } else if (value != null) {
            encoder.encodeInt(value)
        }
    }
}
