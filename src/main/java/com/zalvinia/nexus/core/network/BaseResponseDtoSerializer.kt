/*
 * Decodes the JSON response envelope into BaseResponseDto, taking code, message and data from the
 * root object. The payload is decoded only when data is an object or an array. Any decoding
 * failure yields null data instead of an error. Encoding is unsupported and throws.
 */
package com.zalvinia.nexus.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BaseResponseDtoSerializer<T>(
    private val dataSerializer: KSerializer<T>,
) : KSerializer<BaseResponseDto<T>> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "BaseResponseDto",
        dataSerializer.descriptor,
    )

    override fun deserialize(decoder: Decoder): BaseResponseDto<T> {
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("BaseResponseDto can only be deserialized from JSON")

        // jsonObject throws if the response root is not a JSON object.
        val json = jsonDecoder.decodeJsonElement().jsonObject
        val dataElement = json["data"]

        val data = if (dataElement is JsonObject || dataElement is JsonArray) {
            // Tolerant decode: if the payload does not match the expected DTO shape,
            // fall back to null data rather than failing the whole response.
            runCatching { jsonDecoder.json.decodeFromJsonElement(dataSerializer, dataElement) }
                .getOrNull()
        } else {
            // A primitive or JSON null under data, or a missing data key, gives null.
            null
        }

        // A missing or non-integer code becomes 0, and a message that is not a primitive, or is
        // JSON null, becomes null.
        return BaseResponseDto(
            code = json["code"]?.jsonPrimitive?.intOrNull ?: 0,
            message = (json["message"] as? JsonPrimitive)?.contentOrNull,
            data = data,
        )
    }

    override fun serialize(encoder: Encoder, value: BaseResponseDto<T>) {
        error("BaseResponseDto serialization is not supported")
    }
}
