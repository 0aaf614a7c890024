package com.zalvinia.nexus

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider

/**
 * Gets the process-wide CameraX provider by waiting on its future with get(), and returns null if
 * that throws.
 */
internal suspend fun loadCameraProvider(context: Context): ProcessCameraProvider? =
    runCatching { ProcessCameraProvider.getInstance(context).get() }.getOrNull()
