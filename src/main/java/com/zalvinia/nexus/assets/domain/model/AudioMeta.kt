/*
 * Audio metadata in which duration, thumbnail URL and title may all be null.
 */
package com.zalvinia.nexus.assets.domain.model

data class AudioMeta(
    val duration: Double?,
    val thumbnailUrl: String?,
    val title: String?
)
