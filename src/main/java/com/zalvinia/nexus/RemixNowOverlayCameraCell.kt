/*
 * Draws the camera tile of the gallery grid; a tap sets showCamera to true only while submitting
 * is false, so the camera cannot open mid-submission.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RemixNowOverlayCameraCell(
    private val submitting: MutableState<Boolean>,
    private val showCamera: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope) {
        GalleryCameraCell(onClick = {
            if (!submitting.value) showCamera.value = true
        })
    }
}
