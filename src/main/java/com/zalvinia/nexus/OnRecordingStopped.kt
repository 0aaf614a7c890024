/*
 * Post-processing for the game screen's recorder and for the trim screen, written as free
 * functions over Compose state that the caller owns. onRecordingStopped turns a stopped recording
 * into a cropped clip path. startTrimExport guards against repeat taps and launches the trim
 * export, using the exporting flag and progress to drive the overlay.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import com.zalvinia.nexus.core.video.OutroVideoPlanner
import com.zalvinia.nexus.core.video.PixelRect
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a finished screen recording: a forced stop (ignoreResult set) drops the file; otherwise
 * the clip is cut to the plan of [OutroVideoPlanner.cropOnlyPlan] for the game canvas and
 * published in [recordedVideo], falling back to the raw recording when the cut fails.
 * [outroHandle] is the sticker text of the outro that ends the clip.
 */
internal fun onRecordingStopped(
    ignoreResult: BooleanArray,
    context: Context,
    scope: CoroutineScope,
    recording: MutableState<Boolean>,
    processing: MutableState<Boolean>,
    canvasScreenRect: MutableState<Rect?>,
    recordedVideo: MutableState<String?>,
    outroHandle: String,
    path: String,
) {
    recording.value = false
    // ignoreResult is a one-slot flag shared with the caller. It is cleared here so that only the
    // one forced stop is dropped.
    if (ignoreResult[0]) {
        ignoreResult[0] = false
        File(path).delete()
        return
    }
    processing.value = true
    scope.launch {
        // The planner works in seconds, so a 4,500 ms recording becomes 4.5.
        val durationSeconds = videoDurationMs(path) / 1000.0
        val rect = canvasScreenRect.value
        // A plan that throws becomes null, which skips the export and publishes the raw path.
        val plan = runCatching {
            OutroVideoPlanner.cropOnlyPlan(
                sourceDurationSeconds = durationSeconds,
                cropPixelRect = PixelRect(
                    x = (rect?.left ?: 0f).toDouble(),
                    y = (rect?.top ?: 0f).toDouble(),
                    width = (rect?.width ?: 720f).toDouble(),
                    height = (rect?.height ?: 1280f).toDouble(),
                ),
                headTrimSeconds = 0.0,
            )
        }.getOrNull()
        val cut = plan?.let {
            // Plan seconds go back to milliseconds: a start of 0.0 and a duration of 4.5 give the
            // range 0 to 4,500.
            exportVideoEdit(
                context,
                path,
                (it.sourceStartSeconds * 1000).toLong(),
                ((it.sourceStartSeconds + it.sourceDurationSeconds) * 1000).toLong(),
                false,
                null,
            )
        }
        recordedVideo.value = cut?.absolutePath ?: path
        processing.value = false
    }
}

/**
 * The trim screen's done action: exports the chosen range once (a second tap while saving does
 * nothing) and reports through exportTrimAndFinish; exporting and progress drive the progress
 * overlay.
 */
@Suppress("UNCHECKED_CAST")
internal fun startTrimExport(
    onCancel: () -> Unit,
    scope: CoroutineScope,
    startFrac: MutableState<Float>,
    durationMs: MutableState<Int>,
    endFrac: MutableState<Float>,
    saving: MutableState<Boolean>,
    context: Context,
    srcPath: String,
    onDone: (String) -> Unit,
    exporting: MutableState<*>,
    progress: MutableState<*>,
): Any? {
    if (saving.value) return null
    saving.value = true
    (exporting as MutableState<Boolean>).value = true
    (progress as MutableState<Float>).value = 0f
    // The return value is the launched Job, or null when a save is already under way.
    return scope.launch {
        try {
            exportTrimAndFinish(context, srcPath, onDone, onCancel, startFrac, durationMs, endFrac, saving)
            // Progress reaches 1 only when the export returns normally. The finally block clears
            // exporting even on failure or cancellation, while saving is handed to
            // exportTrimAndFinish and not reset here.
            progress.value = 1f
        } finally {
            exporting.value = false
        }
    }
}
