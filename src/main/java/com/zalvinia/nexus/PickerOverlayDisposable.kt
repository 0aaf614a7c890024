/*
 * When the effect is disposed, the entry stored under the picker key is removed from the overlay
 * host.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.DisposableEffectResult

private class PickerOverlayDisposable(
    private val host: FullscreenOverlayHost,
    private val pickerKey: Any,
) : DisposableEffectResult {
    override fun dispose() {
        host.remove(pickerKey)
    }
}
