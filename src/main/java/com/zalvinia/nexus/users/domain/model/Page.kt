/*
 * Holds one page of items with its page, limit, total and more-flag.
 */
package com.zalvinia.nexus.users.domain.model

data class Page<T>(
    val items: List<T>,
    val page: Int,
    val limit: Int,
    val total: Int,
    val hasMore: Boolean
)
