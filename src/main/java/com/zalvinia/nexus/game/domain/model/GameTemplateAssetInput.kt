/*
 * Pairs an input key with the id of the asset chosen for it.
 */
package com.zalvinia.nexus.game.domain.model

data class GameTemplateAssetInput(val inputKey: String, val assetId: String)
