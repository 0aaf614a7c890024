/*
 * Builds a composable lambda that, on each invocation during composition, forwards all nineteen
 * arguments unchanged and in order to createPhotoBrowseContent7.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Arguments are captured once here, so plain values like loading1 or photoBrowseVisibleItemCount1
 * keep the value they had at creation; a changed input needs a freshly built lambda.
 */
fun createPhotoBrowseLambda7(wideTiles1: List<Any>, loading1: Boolean, galleryAccess1: GalleryAccess, onPickAiGallery1: () -> Unit, onPickAlbum1: () -> Unit, photoThumb1: @Composable () -> Unit, onAlbumResolved1: (Int) -> Unit, onImageClick1: () -> Unit, onAlbumDetailClose1: () -> Unit, onAlbumDetailOpen1: () -> Unit, onAlbumOpen1: () -> Unit, photoBrowseVisibleItemCount1: Int, device1: Float, device2: Float, photoBrowseGridState1: ScrollState, modifier2: Modifier, photoBrowseMainGridCellsSize1: Int, row1: Int, row2: Int) = @Composable {
    createPhotoBrowseContent7(wideTiles1, loading1, galleryAccess1, onPickAiGallery1, onPickAlbum1, photoThumb1, onAlbumResolved1, onImageClick1, onAlbumDetailClose1, onAlbumDetailOpen1, onAlbumOpen1, photoBrowseVisibleItemCount1, device1, device2, photoBrowseGridState1, modifier2, photoBrowseMainGridCellsSize1, row1, row2)
}
