/*
 * Keeps the id in a plain field without locking, so nothing outlives the instance.
 */
package com.zalvinia.nexus.core.device

class InMemoryDeviceIdStorage(
  initialDeviceId: String? = null,
) : DeviceIdStorage {
  private var deviceId: String? = initialDeviceId

  override fun loadDeviceId(): String? = deviceId

  override fun saveDeviceId(deviceId: String) {
    this.deviceId = deviceId
  }
}
