/*
 * Describes a game template; every field but id and the requirement list may be null, and
 * coverMedia defaults to null.
 */
package com.zalvinia.nexus.game.domain.model

data class GameTemplate(
    val id: String,
    val title: String?,
    val description: String?,
    val htmlUrl: String?,
    val coverUrl: String?,
    val coverMedia: CoverMedia? = null,
    val pkgUrl: String?,
    val assetRequirements: List<GameTemplateAssetRequirement>
)
