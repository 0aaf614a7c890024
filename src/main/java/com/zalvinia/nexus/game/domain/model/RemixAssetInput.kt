/*
 * Names a slot and an asset id; both URLs are optional and default to null.
 */
package com.zalvinia.nexus.game.domain.model

data class RemixAssetInput(
    val slot: String,
    val assetId: String,
    val assetUrl: String? = null,
    val coverUrl: String? = null,
)
