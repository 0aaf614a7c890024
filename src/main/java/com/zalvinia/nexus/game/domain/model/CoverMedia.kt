/*
 * Describes a cover's media type along with optional poster and video URLs; every field may be
 * null.
 */
package com.zalvinia.nexus.game.domain.model

data class CoverMedia(
    val mediaType: String?,
    val posterUrl: String?,
    val videoUrl: String?,
)
