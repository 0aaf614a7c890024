/*
 * Callback that clears the shared copy-target id by setting it to null.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState

private class ClearCopyIdAction(
    private val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        copyForId.value = null
    }
}
