/*
 * One page of list results, decoded leniently by BasePaginationDtoSerializer, with defaults of
 * page 1 and limit 20.
 */
package com.zalvinia.nexus.core.network

import kotlinx.serialization.Serializable

@Serializable(with = BasePaginationDtoSerializer::class)
data class BasePaginationDto<T>(
    val items: List<T> = emptyList(),
    val page: Int = 1,
    val limit: Int = 20,
    val total: Int = 0,
    val hasMore: Boolean = false,
)
