/*
 * Immutable remix asset entry in which only the two URLs may be null.
 */
package com.zalvinia.nexus.users.domain.model

data class GameRemixAsset(
    val slot: String,
    val assetId: String,
    val assetUrl: String?,
    val coverUrl: String?,
    val isVideo: Boolean
)
