/*
 * Holds one decoded page of catalog items with optional paging values, all filled by the custom
 * serializer below.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable(with = GameCatalogPageDtoSerializer::class)
data class GameCatalogPageDto<T>(
    val items: List<T> = emptyList(),
    val page: Int? = null,
    val limit: Int? = null,
    val total: Int? = null,
    val hasMore: Boolean? = null,
)
