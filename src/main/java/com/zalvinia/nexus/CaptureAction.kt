/*
 * Wraps the camera capture state and CameraX use cases in a function object with no arguments, so
 * a caller can hold one value and later start a capture through captureMedia.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.MutableState
import java.util.concurrent.Executor

internal class CaptureAction(
    private val isRecording: MutableState<Boolean>,
    private val context: Context,
    private val videoCapture: VideoCapture<Recorder>,
    private val executor: Executor,
    private val recording: MutableState<Recording?>,
    private val isCapturing: MutableState<Boolean>,
    private val onCaptured: (Uri?, Boolean) -> Unit,
    private val isVideo: MutableState<Boolean>,
    private val imageCapture: ImageCapture,
    private val lastUri: MutableState<Uri?>,
) : () -> Unit {
    /**
     * Each call passes the same MutableState objects it was built with, so captureMedia reads and
     * updates the caller's live recording, capturing, video and last-Uri state.
     */
    override fun invoke() {
        captureMedia(isRecording, context, videoCapture, executor, recording, isCapturing, onCaptured, isVideo, imageCapture, lastUri)
    }
}
