/*
 * A callback taking a picked Uri and a Boolean, which go last to onMediaPicked after the captured
 * slot, assets, context, replacements, edit maps and submitting flag.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class RemixOverlaysLambda40(
    private val selectedSlot: MutableState<*>,
    private val assets: List<*>,
    private val context: Context,
    private val replacements: SnapshotStateList<*>,
    private val editedAssetId: SnapshotStateMap<*, *>,
    private val editedUrl: SnapshotStateMap<*, *>,
    private val submitting: MutableState<*>,
) : Function2<Uri, Boolean, Unit> {
    /**
     * Unlike RemixOverlaysLambda34, replacements precedes the edit maps here.
     */
    override fun invoke(p0: Uri, p1: Boolean) = onMediaPicked(selectedSlot, assets, context, replacements, editedAssetId, editedUrl, submitting, p0, p1)
}
