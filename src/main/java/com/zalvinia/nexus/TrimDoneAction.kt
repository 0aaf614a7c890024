package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Function object that forwards its captured screen state to startTrimExport, so a caller can
 * pass it as a plain no-argument callback.
 */
class TrimDoneAction(
    private val onCancel: (() -> Unit),
    private val scope: CoroutineScope,
    private val startFrac: MutableState<Float>,
    private val durationMs: MutableState<Int>,
    private val endFrac: MutableState<Float>,
    private val saving: MutableState<Boolean>,
    private val context: Context,
    val srcPath: String,
    private val onDone: ((String) -> Unit),
    private val exporting: androidx.compose.runtime.MutableState<*>,
    private val progress: androidx.compose.runtime.MutableState<*>,
) : (() -> Any?) {
    /**
     * Arguments keep the constructor order; exporting and progress are forwarded with their
     * element types erased.
     */
    override fun invoke() =
        startTrimExport(
            onCancel,
            scope,
            startFrac,
            durationMs,
            endFrac,
            saving,
            context,
            srcPath,
            onDone,
            exporting,
            progress,
        )
}
