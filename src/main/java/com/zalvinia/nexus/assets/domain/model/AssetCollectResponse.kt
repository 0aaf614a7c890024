/*
 * Carries a UserAsset together with a Boolean saved flag.
 */
package com.zalvinia.nexus.assets.domain.model

data class AssetCollectResponse(
    val asset: UserAsset,
    val saved: Boolean
)
