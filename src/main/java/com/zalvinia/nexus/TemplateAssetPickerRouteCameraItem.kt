/*
 * Renders the camera cell at the start of the picker grid, and tapping it raises the showCamera
 * flag unless a busy operation is under way. The body reruns unless the composer is skipping and
 * the changed bits show no new input.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TemplateAssetPickerRouteCameraItem(
    private val busy: Boolean,
    private val showCamera: MutableState<Boolean>
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyGridItemScope,
        composer: Composer,
        changed: Int
    ) {
        // 17 is 16 plus bit 0, so skipping needs bit 16 set, bit 0 clear and the composer
        // skipping.
        if (changed and 17 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    815402457,
                    changed,
                    -1,
                    "com.zalvinia.nexus.TemplateAssetPickerRoute.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreateTemplateScreens.kt:843)"
                )
            }
            GalleryCameraCell(
                remember<() -> Unit>(busy) {
                    {
                        // The lambda is remembered per busy value. When busy flips, a new lambda
                        // is built, so the check reads the current flag. For example, busy true
                        // makes taps do nothing.
                        if (!busy) {
                            showCamera.value = true
                        }
                    }
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
