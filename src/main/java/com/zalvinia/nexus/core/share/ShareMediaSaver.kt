package com.zalvinia.nexus.core.share

/** Abstracts saving a media URI to the device's photos / gallery. */
interface ShareMediaSaver {
    /**
     * Outcome is returned as ShareResult instead of thrown.
     */
    suspend fun saveImage(uri: String): ShareResult
    suspend fun saveVideo(uri: String): ShareResult
}
