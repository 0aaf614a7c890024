/*
 * A no-argument action that hands its captured state to onRemixSubmit. That state is the enabled
 * flag, coroutine scope, submitting and camera flags, assets, both edit maps, replacements,
 * context, onSubmitted callback and label.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/**
 * enabled is fixed when the object is built, so a new instance is needed to reflect a change.
 */
internal class RemixOverlaysLambda38(
    private val enabled: Boolean,
    private val scope: CoroutineScope,
    private val submitting: MutableState<*>,
    private val showCamera: MutableState<*>,
    private val assets: List<*>,
    private val editedAssetId: SnapshotStateMap<*, *>,
    private val editedUrl: SnapshotStateMap<*, *>,
    private val replacements: SnapshotStateList<*>,
    private val context: Context,
    private val onSubmitted: Function1<*, Unit>,
    private val label: String,
) : Function0<Unit> {
    override fun invoke() = onRemixSubmit(enabled, scope, submitting, showCamera, assets, editedAssetId, editedUrl, replacements, context, onSubmitted, label)
}
