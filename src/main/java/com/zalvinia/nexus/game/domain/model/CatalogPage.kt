/*
 * Holds one page of catalog items; every paging field may be null.
 */
package com.zalvinia.nexus.game.domain.model

data class CatalogPage<T>(
    val items: List<T>,
    val page: Int?,
    val limit: Int?,
    val total: Int?,
    val hasMore: Boolean?,
)
