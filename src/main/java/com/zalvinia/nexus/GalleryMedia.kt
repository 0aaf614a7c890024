package com.zalvinia.nexus

import android.net.Uri

// Midia da galeria do aparelho.
data class GalleryMedia(
    val uri: Uri,
    val isVideo: Boolean,
    val dateAdded: Long,
    val bucketId: String?,
    val bucketName: String?,
    val isGif: Boolean = false,
    val durationMs: Long = 0L
)
