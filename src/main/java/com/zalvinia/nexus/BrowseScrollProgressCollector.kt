/*
 * Passes each emitted scroll progress value, unchanged, to the callback given at construction.
 */
package com.zalvinia.nexus

import kotlinx.coroutines.flow.FlowCollector

internal class BrowseScrollProgressCollector(
    private val onBrowseScrollProgress: (Float) -> Unit
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        onBrowseScrollProgress(value)
    }
}
