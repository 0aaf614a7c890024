/*
 * Trims and lowercases an id, and returns null when nothing is left.
 */
package com.zalvinia.nexus.core.device

import java.util.Locale

internal fun normalizeDeviceId(deviceId: String?): String? =
  deviceId
    ?.trim()
    ?.lowercase(Locale.US)
    ?.takeIf { it.isNotEmpty() }
