/*
 * Holds the Compose-observable state of a media picker and derives the albums and items it shows.
 * The media list is grouped into albums on demand, and the result is cached per list instance. One
 * filter combines a replace-mode media kind, the constructor restrictions and the selected tab.
 * That filter narrows the selected album's items and decides which albums are listed.
 */
package com.zalvinia.nexus

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/** Owns selection, filter, and album state for the gallery picker. */
class GalleryPickerState(
    val imagesOnly: Boolean,
    val videosOnly: Boolean = false,
    private val recentsTitle: String,
    private val albumDefaultTitle: String,
) {
    /**
     * Pairs the media list instance with the albums built from it, so `albums` regroups only after
     * `media` is reassigned.
     */
    private var albumsCache: Pair<List<GalleryMedia>, List<GalleryAlbum>>? = null

    var hasPermission by mutableStateOf(false)
    var access by mutableStateOf(GalleryAccess.NONE)
    var reloadKey by mutableStateOf(0)
    var requestedOnce by mutableStateOf(false)
    var media by mutableStateOf<List<GalleryMedia>>(emptyList())
    var selectedTab by mutableStateOf(
        when {
            imagesOnly -> GalleryTab.Photos
            videosOnly -> GalleryTab.Videos
            else -> GalleryTab.All
        },
    )
    var replaceVideoOnly by mutableStateOf<Boolean?>(null)
    var selectedAlbumId by mutableStateOf("recents")
    var albumsExpanded by mutableStateOf(false)
    var albumMenuAnchor by mutableStateOf<Rect?>(null)
    var requestAccess: () -> Unit = {}
    var manageAccess: () -> Unit = {}

    val albums: List<GalleryAlbum>
        get() {
            val cached = albumsCache
            // Compares by identity: any new list instance misses the cache, even if its contents
            // are equal.
            if (cached != null && cached.first === media) return cached.second
            return galleryAlbums(media, recentsTitle, albumDefaultTitle).also { result ->
                albumsCache = media to result
            }
        }

    val selectedAlbum: GalleryAlbum?
        get() = albums.find { it.id == selectedAlbumId } ?: albums.firstOrNull()

    val albumTitle: String get() = selectedAlbum?.title ?: recentsTitle

    private fun matchesCurrentFilter(item: GalleryMedia): Boolean {
        val replaceVideo = replaceVideoOnly
        return when {
            // A non-null `replaceVideoOnly` overrides all else: true keeps only videos and false
            // keeps only non-videos.
            replaceVideo != null -> item.isVideo == replaceVideo
            imagesOnly -> !item.isVideo
            videosOnly -> item.isVideo
            // The tab counts only when both constructor flags are false, so `imagesOnly` with the
            // All tab still shows only photos.
            selectedTab == GalleryTab.Videos -> item.isVideo
            selectedTab == GalleryTab.Photos -> !item.isVideo
            selectedTab == GalleryTab.Gif -> item.isGif
            else -> true
        }
    }

    val shown: List<GalleryMedia>
        get() = selectedAlbum?.media.orEmpty().filter(::matchesCurrentFilter)

    val visibleAlbums: List<GalleryAlbum>
        get() = albums.filter { album -> album.media.any(::matchesCurrentFilter) }

    /** Optimistically surfaces a freshly captured file in the "Recents" view. */
    fun addCaptured(uri: Uri, isVideo: Boolean) {
        val captured = GalleryMedia(uri, isVideo, System.currentTimeMillis() / 1000, "recents", recentsTitle)
        // Drops any earlier entry with the same uri, so the capture appears once, at index 0.
        media = listOf(captured) + media.filterNot { it.uri == uri }
        selectedAlbumId = "recents"
        selectedTab = GalleryTab.All
    }
}
