/*
 * Reports the outcome for one asset in a batch delete, with an optional reason.
 */
package com.zalvinia.nexus.assets.domain.model

data class UserAssetBatchDeleteItem(
    val assetId: String,
    val deleted: Boolean,
    val reason: String?,
)
