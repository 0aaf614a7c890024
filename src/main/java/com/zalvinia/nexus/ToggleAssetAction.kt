/*
 * No-argument callback that passes its fixed asset to the onToggle handler.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

private class ToggleAssetAction(
    private val onToggle: (UserAsset) -> Unit,
    private val asset: UserAsset,
) : () -> Unit {
    override fun invoke() {
        onToggle(asset)
    }
}
