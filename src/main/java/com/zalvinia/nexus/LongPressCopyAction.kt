/*
 * Long-press callback that, when hasGen is set, gives haptic feedback and marks this asset's id as
 * the shared copy target.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.zalvinia.nexus.assets.domain.model.UserAsset

private class LongPressCopyAction(
    private val hasGen: Boolean,
    private val haptics: HapticFeedback,
    private val asset: UserAsset,
    private val copyForId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // When hasGen is false the press does nothing, and copyForId keeps its current value.
        if (hasGen) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            copyForId.value = asset.assetId
        }
    }
}
