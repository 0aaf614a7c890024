/*
 * Disposal result for a Compose DisposableEffect that detaches a lifecycle observer from its owner
 * when the effect leaves composition.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class GalleryLifecycleDisposable(
    private val galleryLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        galleryLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
