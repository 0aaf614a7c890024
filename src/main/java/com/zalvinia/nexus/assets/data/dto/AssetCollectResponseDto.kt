/*
 * Pairs a user asset with a saved flag; neither has a default, so decoding needs both keys.
 */
package com.zalvinia.nexus.assets.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssetCollectResponseDto(
    val asset: UserAssetDto,
    val saved: Boolean
)
