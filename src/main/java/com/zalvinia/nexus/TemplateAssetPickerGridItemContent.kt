/*
 * Draws one asset tile for a grid index, marking it selected when its assetId is in
 * selectedAssetIds and sending taps to onAssetSelected with that asset. The changed bitmask
 * decides whether the body runs or the composer skips the group, and trace events wrap the work
 * only while tracing is on.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.assets.domain.model.UserAsset

class TemplateAssetPickerGridItemContent(
    private val items: List<UserAsset>,
    private val selectedAssetIds: Set<String>,
    private val onAssetSelected: (UserAsset) -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty = changed
        // When the bits under 6 hold no known state for scope, composer.changed decides: 4 means
        // changed, 2 means unchanged; index works the same way with 48, 32 and 16.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // A result of 146 needs scope and index recorded as unchanged (2 and 16) plus bit 128,
        // with bit 0 clear.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)"
                )
            }
            val asset = items[index]
            val isSelected = selectedAssetIds.contains(asset.assetId)
            // Keyed on both callback and asset, so a recycled index showing a different asset gets
            // a fresh lambda.
            val onSelectAction = remember<() -> Unit>(onAssetSelected, asset) {
                { onAssetSelected(asset) }
            }
            TemplateAssetTile(asset, isSelected, onSelectAction)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
