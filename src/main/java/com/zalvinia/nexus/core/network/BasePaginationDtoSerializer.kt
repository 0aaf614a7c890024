/*
 * Decodes a paginated JSON response into BasePaginationDto, accepting several shapes. The item
 * array may sit under any of six keys, and the paging fields may sit in a nested pagination object
 * or at the root. Missing fields get defaults, and hasMore is inferred from page, limit and total
 * when it is absent. Encoding is not supported and throws.
 */
package com.zalvinia.nexus.core.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BasePaginationDtoSerializer<T>(
    private val dataSerializer: KSerializer<T>,
) : KSerializer<BasePaginationDto<T>> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "BasePaginationDto",
        dataSerializer.descriptor,
    )

    override fun deserialize(decoder: Decoder): BasePaginationDto<T> {
        // Only a JSON decoder works here, because the code walks the raw element tree.
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("BasePaginationDto can only be deserialized from JSON")

        val json = jsonDecoder.decodeJsonElement().jsonObject

        // The first key in this order that holds an array wins, so if both list and data are
        // present, list is used. A non-array value under a key is skipped, and if no key matches,
        // the result is an empty list.
        val itemsArray = listOf("list", "items", "templates", "data", "records", "results")
            .firstNotNullOfOrNull { key -> json[key] as? JsonArray }
            ?: JsonArray(emptyList())

        val items = itemsArray.map { jsonDecoder.json.decodeFromJsonElement(dataSerializer, it) }

        val pagination = json["pagination"]?.jsonObject
        // Reads a field from the nested "pagination" object, falling back to the root object.
        fun value(name: String): JsonElement? = pagination?.get(name) ?: json[name]

        val page = value("page")?.jsonPrimitive?.intOrNull
            ?: 1
        val limit = value("limit")?.jsonPrimitive?.intOrNull
            ?: 20
        // Without a total field, the count of decoded items is used instead.
        val total = value("total")?.jsonPrimitive?.intOrNull
            ?: items.size
        // Snake case is checked before camel case. The fallback multiplies as Long so page times
        // limit cannot overflow Int; for example, page 2, limit 20 and total 45 gives 40 < 45, so
        // hasMore is true.
        val hasMore = value("has_more")?.jsonPrimitive?.booleanOrNull
            ?: value("hasMore")?.jsonPrimitive?.booleanOrNull
            ?: (page.toLong() * limit < total)

        return BasePaginationDto(items, page, limit, total, hasMore)
    }

    override fun serialize(encoder: Encoder, value: BasePaginationDto<T>) {
        error("BasePaginationDto serialization is not supported")
    }
}
