/*
 * Gives a composable one OverlayArgStore that survives recomposition, so its key counter and
 * stored arguments persist.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberOverlayArgStore(): OverlayArgStore {
    return remember { OverlayArgStore() }
}
