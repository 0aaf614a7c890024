/*
 * Grid cell for the camera entry; its remembered click callback sets the shared showPickerCamera
 * flag to true, and the owner of that state reacts to it.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GalleryPickerCameraItem(
    val showPickerCamera: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        val openCamera =
            remember<() -> Unit> {
                { showPickerCamera.value = true }
            }
        GalleryCameraCell(openCamera)
    }

}
