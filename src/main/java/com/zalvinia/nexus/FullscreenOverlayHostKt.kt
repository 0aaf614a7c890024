/*
 * Draws each entry of a FullscreenOverlayHost as a full-screen layer and shares the host through a
 * composition local.
 */
@file:JvmName("FullscreenOverlayHostKt")

package com.zalvinia.nexus

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Defaults to null when no host is provided.
 */
val LocalFullscreenOverlayHost = staticCompositionLocalOf<FullscreenOverlayHost?> { null }

@Composable
fun FullscreenOverlayHostRenderer(host: FullscreenOverlayHost) {
    // Keying by entry.key keeps each overlay's composition state when entries before it are added
    // or removed.
    host.entries.forEach { entry ->
        key(entry.key) {
            // Cada overlay cobre a tela inteira e alinha seu conteúdo no topo.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                entry.content()
            }
        }
    }
}
