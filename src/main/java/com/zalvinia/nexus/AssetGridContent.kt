/*
 * Wraps a lazy-grid content block as a callable object. The constructor captures the asset list,
 * the selection, two flags, callbacks, haptics and the shared copy-target state.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class AssetGridContent(
    private val assets: List<*>,
    private val selectedIds: List<*>,
    private val firstFlag: Boolean,
    private val secondFlag: Boolean,
    private val onToggle: (UserAsset) -> Unit,
    private val haptics: HapticFeedback,
    private val onExpand: (UserAsset) -> Unit,
    private val copyForId: MutableState<String?>,
    private val onCopy: ((UserAsset) -> Unit)?,
    private val hasGen: Boolean,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // Each call passes the captured values unchanged and adds the given scope as the last
        // argument, so repeated calls give the same grid content.
        runAssetGridContent(
            assets,
            selectedIds,
            firstFlag,
            secondFlag,
            onToggle,
            haptics,
            onExpand,
            copyForId,
            onCopy,
            hasGen,
            scope,
        )
    }
}
