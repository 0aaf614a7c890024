/*
 * One asset a template needs, keyed by inputKey, with non-null asset and cover URLs.
 */
package com.zalvinia.nexus.game.domain.model

data class GameTemplateAssetRequirement(
    val assetId: String,
    val assetUrl: String,
    val coverUrl: String,
    val inputKey: String
)
