/*
 * Toggles selection by passing only the captured asset's id to onToggle.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.assets.domain.model.UserAsset

private class IdleAssetToggleAction(
    val onToggle: (String) -> Unit,
    val asset: UserAsset,
) : () -> Unit {
    override fun invoke() {
        onToggle(asset.assetId)
    }
}
