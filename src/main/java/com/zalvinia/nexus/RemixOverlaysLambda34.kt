/*
 * Adapts onRemixAssetSelected into a callback that takes a UserAsset. The captured slot selection,
 * assets, context, edit maps, replacements list and submitting flag go first, and the chosen asset
 * goes last. No logic lives here.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zalvinia.nexus.assets.domain.model.UserAsset

internal class RemixOverlaysLambda34(
    private val selectedSlot: MutableState<*>,
    private val assets: List<*>,
    private val context: Context,
    private val editedAssetId: SnapshotStateMap<*, *>,
    private val editedUrl: SnapshotStateMap<*, *>,
    private val replacements: SnapshotStateList<*>,
    private val submitting: MutableState<*>,
) : Function1<UserAsset, Unit> {
    override fun invoke(p0: UserAsset) = onRemixAssetSelected(selectedSlot, assets, context, editedAssetId, editedUrl, replacements, submitting, p0)
}
