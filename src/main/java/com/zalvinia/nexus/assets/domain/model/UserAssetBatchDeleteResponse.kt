/*
 * Summarizes a batch delete with requested, deleted and failed counts plus per-asset results.
 */
package com.zalvinia.nexus.assets.domain.model

data class UserAssetBatchDeleteResponse(
    val requested: Int,
    val deleted: Int,
    val failed: Int,
    val results: List<UserAssetBatchDeleteItem>,
)
