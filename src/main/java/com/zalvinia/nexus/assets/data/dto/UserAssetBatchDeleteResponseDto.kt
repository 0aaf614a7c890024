/*
 * Holds decoded batch-delete counts plus per-item results.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.Serializable

/**
 * A payload without results decodes to an empty list instead of failing.
 */
@Serializable
data class UserAssetBatchDeleteResponseDto(
    val requested: Int,
    val deleted: Int,
    val failed: Int,
    val results: List<UserAssetBatchDeleteItemDto> = emptyList(),
)
