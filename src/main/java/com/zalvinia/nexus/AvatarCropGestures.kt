/*
 * Turns pinch and drag gestures into updates of the shared crop scale and offset state.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectAvatarCropGestures(
        scale: androidx.compose.runtime.MutableState<Float>,
        offset: androidx.compose.runtime.MutableState<Offset>
) {
    detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
        scale.value = (scale.value * zoom).coerceIn(1f, 4f)
        offset.value = offset.value + pan
    }
}
