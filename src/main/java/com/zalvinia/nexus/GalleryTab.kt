/*
 * Gallery filter tabs, each carrying the text label it shows.
 */
package com.zalvinia.nexus

enum class GalleryTab(val label: String) {
    All("All"), Videos("Videos"), Photos("Photos"), Gif("GIF")
}
