/*
 * Persists a single device id, and load returns null when none is saved.
 */
package com.zalvinia.nexus.core.device

interface DeviceIdStorage {
  fun loadDeviceId(): String?

  fun saveDeviceId(deviceId: String)
}
