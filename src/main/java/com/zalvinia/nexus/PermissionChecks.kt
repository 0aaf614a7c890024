package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** True when the app holds the CAMERA runtime permission. */
fun hasCameraPermission(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

/** True when the app holds the RECORD_AUDIO runtime permission. */
fun hasAudioPermission(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
