/*
 * Reports whether the single asset with the given id was deleted.
 */
package com.zalvinia.nexus.assets.domain.model

data class UserAssetDeleteResponse(
    val assetId: String,
    val deleted: Boolean,
)
