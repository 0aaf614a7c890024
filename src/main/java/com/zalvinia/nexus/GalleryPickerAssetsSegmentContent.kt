/*
 * Wraps the recents/assets segment header in a Box and keeps shared state in step with it. Each
 * layout pass stores the header's window bounds as state.albumMenuAnchor. The onAssetsSegment flag
 * is shared with the caller: one callback sets it, and the other either clears it or sets
 * state.albumsExpanded.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

internal class GalleryPickerAssetsSegmentContent(
    val state: GalleryPickerState,
    val onAssetsSegment: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.onGloballyPositioned(
                remember<(LayoutCoordinates) -> Unit>(state) {
                    { coordinates ->
                        state.albumMenuAnchor =
                            coordinates.boundsInWindow()
                    }
                },
            ),
        ) {
            // Both callbacks read onAssetsSegment when they run, not when they are built, so
            // remembering them (the first keyed on state, the second with no key) never leaves
            // them with a stale flag.
            PickerRecentsAssetsSegment(
                state.albumTitle,
                onAssetsSegment.value,
                remember<() -> Unit>(state) {
                    {
                        // Opens the album menu, or switches back from the assets segment.
                        if (!onAssetsSegment.value) {
                            state.albumsExpanded = true
                        } else {
                            onAssetsSegment.value = false
                        }
                    }
                },
                remember<() -> Unit> {
                    { onAssetsSegment.value = true }
                },
            )
        }
    }

}
