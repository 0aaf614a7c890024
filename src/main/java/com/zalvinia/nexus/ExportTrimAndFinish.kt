package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState

// Exports the selected segment and reports the resulting file, or cancels when export fails.
internal suspend fun exportTrimAndFinish(
    context: Context,
    srcPath: String,
    onDone: (String) -> Unit,
    onCancel: () -> Unit,
    startFrac: MutableState<Float>,
    durationMs: MutableState<Int>,
    endFrac: MutableState<Float>,
    saving: MutableState<Boolean>,
) {
    // Fractions of the clip length give millisecond bounds: 0.25 of 8000 ms is 2000.
    val start = (startFrac.value * durationMs.value).toLong()
    val end = (endFrac.value * durationMs.value).toLong()
    val out = exportVideoEdit(context, srcPath, start, end, false, null)
    // Cleared before either callback so the saving state ends whatever the outcome.
    saving.value = false
    if (out != null) onDone(out.absolutePath) else onCancel()
}
