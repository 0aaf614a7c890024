package com.zalvinia.nexus.core.share

/** Supported media attachment kinds for share-sheet exports. */
enum class ShareMediaType {
    /**
     * Selects between saveImage and saveVideo style handling.
     */
    Image,
    Video,
}
