package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Holder simples de overlays fullscreen.
 *
 * O host não conhece os detalhes dos fluxos: ele apenas mantém entradas com uma chave estável
 * e um conteúdo Compose.
 */
class FullscreenOverlayHost {
    internal val entries = mutableStateListOf<Entry>()

    fun push(key: Any, content: @Composable () -> Unit) {
        // Keys are matched by identity (===), not equals, so callers must reuse the same key
        // instance to replace or remove an overlay.
        val index = entries.indexOfFirst { it.key === key }
        val entry = Entry(key, content)
        // Replacing in place keeps the overlay's stacking position; a new key is appended and
        // draws above earlier ones.
        if (index >= 0) entries[index] = entry else entries.add(entry)
    }

    fun remove(key: Any) {
        // Removes every entry with this key; an unknown key leaves the list unchanged.
        entries.removeAll { it.key === key }
    }

    internal class Entry(
        val key: Any,
        val content: @Composable () -> Unit
    )
}
