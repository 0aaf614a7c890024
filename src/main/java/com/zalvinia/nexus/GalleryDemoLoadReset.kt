/*
 * Waits 1.5 seconds, then clears the shared loading flag; if the coroutine is cancelled during the
 * delay, the flag stays set.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private class GalleryDemoLoadReset(
    private val loading: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        delay(1500)
        loading.value = false
    }
}
