/*
 * Decodes a catalog page from JSON whose layout varies. Items come from the first of several array
 * keys. Paging numbers come from a nested pagination object or from the root. hasMore is taken
 * from a flag or worked out from the counts. Only decoding works; encoding throws.
 */
package com.zalvinia.nexus.game.data.dto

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

class GameCatalogPageDtoSerializer<T>(
    private val dataSerializer: KSerializer<T>,
) : KSerializer<GameCatalogPageDto<T>> {
    /**
     * The item serializer's descriptor is passed as this descriptor's type parameter; no elements
     * are declared.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("GameCatalogPageDto", dataSerializer.descriptor)

    override fun deserialize(decoder: Decoder): GameCatalogPageDto<T> {
        // Alternative keys need the JSON tree, so any other format fails here with
        // IllegalStateException.
        val jsonDecoder =
            decoder as? JsonDecoder
                ?: error("GameCatalogPageDto can only be deserialized from JSON")
        val root = jsonDecoder.decodeJsonElement().jsonObject

        // The item list may come under any of these keys; the first array found wins.
        val keys = listOf("list", "items", "templates", "data", "records", "results")
        // A key whose value is not an array is skipped, so {"data":{},"items":[1]} takes items; if
        // none match, the list is empty.
        val itemsJson =
            keys.firstNotNullOfOrNull { key ->
                root[key] as? JsonArray
            } ?: JsonArray(emptyList())
        val items =
            itemsJson.map { element ->
                jsonDecoder.json.decodeFromJsonElement(dataSerializer, element)
            }

        // A pagination value that is not an object makes jsonObject throw.
        val pagination = root["pagination"]?.jsonObject

        // Paging values are read from the "pagination" object first, then from the root.
        fun field(key: String): JsonElement? = pagination?.get(key) ?: root[key]

        // An object or array value makes jsonPrimitive throw; a value that doesn't parse as Int
        // becomes null.
        val page = field("page")?.jsonPrimitive?.intOrNull
        val limit = field("limit")?.jsonPrimitive?.intOrNull
        val total = field("total")?.jsonPrimitive?.intOrNull
        val totalPages = field("total_pages")?.jsonPrimitive?.intOrNull
        // Page 2 with total_pages 3 gives true; page 3, limit 20, total 50 gives 60 < 50, false.
        // The Long product avoids Int overflow, and missing data gives false.
        val hasMore =
            field("has_more")?.jsonPrimitive?.booleanOrNull
                ?: field("hasMore")?.jsonPrimitive?.booleanOrNull
                ?: when {
                    page != null && totalPages != null -> page < totalPages
                    page != null && limit != null && total != null -> page.toLong() * limit < total
                    else -> false
                }

        return GameCatalogPageDto(
            items = items,
            page = page,
            limit = limit,
            total = total,
            hasMore = hasMore,
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: GameCatalogPageDto<T>,
    ) {
        error("GameCatalogPageDto serialization is not supported")
    }
}
