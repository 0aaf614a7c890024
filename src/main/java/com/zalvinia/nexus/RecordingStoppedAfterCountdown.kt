/*
 * Adapts onRecordingStopped to a path-first parameter order, passing every argument through
 * unchanged with path moved to the end.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope

/**
 * Expression body, so the return type is whatever onRecordingStopped returns.
 */
internal suspend fun recordingStoppedAfterCountdown(
    path: String,
    ignoreResult: BooleanArray,
    context: Context,
    scope: CoroutineScope,
    recording: MutableState<Boolean>,
    processing: MutableState<Boolean>,
    canvasScreenRect: MutableState<Rect?>,
    recordedVideo: MutableState<String?>,
    outroHandle: String,
) = onRecordingStopped(
    ignoreResult,
    context,
    scope,
    recording,
    processing,
    canvasScreenRect,
    recordedVideo,
    outroHandle,
    path,
)
