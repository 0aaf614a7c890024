/*
 * Shows the recents/assets segment toggle inside a Box and records the Box's window bounds in
 * gallery.albumMenuAnchor. The album menu can then be placed against it. The segment reads and
 * writes onAssetsSegment, which is shared with the caller, and can open the album menu by setting
 * gallery.albumsExpanded. The body is skipped only when the composer is skipping and the changed
 * bits report nothing new.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

internal class TemplateAssetPickerRouteBox(
    private val gallery: GalleryPickerState,
    private val onAssetsSegment: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        // Skipping needs bit 0 clear and bit 1 set (changed and 3 equal to 2), as well as
        // composer.skipping.
        if (changed and 3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -398026099,
                    changed,
                    -1,
                    "com.zalvinia.nexus.TemplateAssetPickerRoute.<anonymous>.<anonymous>.<anonymous> (CreateTemplateScreens.kt:808)"
                )
            }
            // Keeps the album menu anchored to the segment's bounds in the window
            val togglesAnchorModifier = Modifier.onGloballyPositioned(
                remember<(LayoutCoordinates) -> Unit>(gallery) {
                    { coords -> gallery.albumMenuAnchor = coords.boundsInWindow() }
                }
            )
            // The anchor modifier sits on this Box, so the recorded bounds cover the whole segment
            // and not a single button.
            Box(modifier = togglesAnchorModifier, contentAlignment = Alignment.TopStart) {
                PickerRecentsAssetsSegment(
                    gallery.albumTitle,
                    onAssetsSegment.value,
                    {
                        // While the assets segment is off, this callback opens the album menu
                        // instead of switching segments. While it is on, the callback switches
                        // back, so it never does both in one tap.
                        if (!onAssetsSegment.value) {
                            gallery.albumsExpanded = true
                        } else {
                            onAssetsSegment.value = false
                        }
                    },
                    {
                        // This only ever turns the assets segment on. Tapping it when it is
                        // already on writes the same value again.
                        onAssetsSegment.value = true
                    }
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
