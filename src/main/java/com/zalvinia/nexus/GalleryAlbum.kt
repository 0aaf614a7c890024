/*
 * A named group of gallery media, identified by a string id.
 */
package com.zalvinia.nexus

data class GalleryAlbum(
    val id: String,
    val title: String,
    val media: List<GalleryMedia>
)
