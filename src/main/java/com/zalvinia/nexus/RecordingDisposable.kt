/*
 * Cleans up when the effect is disposed by detaching its lifecycle observer. If a recording is
 * still active, it raises the shared ignore flag and sends the recording service its stop action.
 */
package com.zalvinia.nexus

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RecordingDisposable(
    val lifecycleOwner: LifecycleOwner,
    val observer: LifecycleEventObserver,
    private val ignoreResult: BooleanArray,
    val context: Context,
    val recording: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        if (ScreenRecordService.isRecording || recording.value) {
            // Set before the stop request; the one-element array is shared by reference with
            // whoever created it.
            ignoreResult[0] = true
            context.startService(
                Intent(context, ScreenRecordService::class.java).apply {
                    action = ScreenRecordService.ACTION_STOP
                }
            )
        }
    }
}
