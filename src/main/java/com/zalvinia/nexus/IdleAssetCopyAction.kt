/*
 * Click handler that gives long-press haptic feedback and records the asset's id as the shared
 * copy target.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class IdleAssetCopyAction(
    val onCopy: ((UserAsset) -> Unit)?,
    val hasGen: Boolean,
    val haptics: HapticFeedback,
    val asset: UserAsset,
    val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Both a copy callback and hasGen are required; otherwise the call does nothing, and the
        // callback itself is never run here.
        if (onCopy != null && hasGen) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            copyForId.value = asset.assetId
        }
    }
}
