/*
 * Clears the shared copy target without running any copy callback.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState

private class IdleAssetCopyResetAction(
    val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        copyForId.value = null
    }
}
