package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A page of games under "list"; paging fields default to null when the response omits them.
 */
@Serializable
data class GamePaginationListDto<T>(
    val list: List<T> = emptyList(),
    val page: Int? = null,
    val limit: Int? = null,
    val total: Int? = null,
    @SerialName("has_more") val hasMore: Boolean? = null,
)
