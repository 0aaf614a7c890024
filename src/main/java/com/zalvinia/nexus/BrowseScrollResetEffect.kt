/*
 * When disposed, reports a scroll progress of zero through the callback given at construction.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.DisposableEffectResult

private class BrowseScrollResetEffect(
    private val onBrowseScrollProgress: (Float) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onBrowseScrollProgress(0f)
    }
}
