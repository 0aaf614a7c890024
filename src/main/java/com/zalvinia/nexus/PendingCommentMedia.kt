/*
 * Describes a media file by local path and video flag, with an optional asset ID and remote URL.
 */
package com.zalvinia.nexus

data class PendingCommentMedia(
    val filePath: String,
    val isVideo: Boolean,
    val assetId: String? = null,
    val remoteUrl: String? = null
)
