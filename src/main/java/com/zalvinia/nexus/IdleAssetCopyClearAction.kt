/*
 * Runs the copy callback for the captured asset and then clears the shared copy target.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class IdleAssetCopyClearAction(
    val onCopy: (UserAsset) -> Unit,
    val asset: UserAsset,
    val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        onCopy(asset)
        copyForId.value = null
    }
}
