/*
 * Builds the gallery picker's album list from a flat media list, keeping the input order inside
 * each album.
 */
package com.zalvinia.nexus

/**
 * Groups the device media into albums: "recents" first with everything, then one album per
 * bucket in first-seen order; a bucket without a name takes [albumDefaultTitle].
 */
fun galleryAlbums(media: List<GalleryMedia>, recentsTitle: String, albumDefaultTitle: String): List<GalleryAlbum> {
    val recents = GalleryAlbum("recents", recentsTitle, media)
    // Items without a bucket appear only in recents, and a bucket's title is the first non-blank
    // name among its items.
    val buckets = media
        .filter { it.bucketId != null }
        .groupBy { it.bucketId!! }
        .map { (id, items) ->
            GalleryAlbum(id, items.firstNotNullOfOrNull { it.bucketName?.takeIf(String::isNotBlank) } ?: albumDefaultTitle, items)
        }
    return listOf(recents) + buckets
}
