/*
 * Owns the device id for the process. On construction it loads a stored id, or seeds a new one and
 * saves it. It then serves reads, replacements and a once-only bootstrap flag under a single lock.
 */
package com.zalvinia.nexus.core.device

import java.util.Locale
import java.util.UUID

class DeviceIdStore(
  private val storage: DeviceIdStorage,
  private val localSeedDeviceId: () -> String = { UUID.randomUUID().toString().lowercase(Locale.US) },
) : DeviceIdProvider {
  private val lock = Any()

  private var currentDeviceIdStorage: String
  private var bootstrapStarted: Boolean = false

  init {
    // A stored id is used as is; only a newly generated id is persisted.
    currentDeviceIdStorage =
      normalizeDeviceId(storage.loadDeviceId())
        ?: (normalizeDeviceId(localSeedDeviceId()) ?: UUID.randomUUID().toString().lowercase(Locale.US))
          .also { storage.saveDeviceId(it) }
  }

  override val currentDeviceId: String
    get() = synchronized(lock) { currentDeviceIdStorage }

  // Returns true only on the first call, and the flag is never cleared.
  fun markBootstrapStarted(): Boolean =
    synchronized(lock) {
      if (bootstrapStarted) {
        false
      } else {
        bootstrapStarted = true
        true
      }
    }

  fun updateDeviceId(deviceId: String) {
    // Ids that normalize to null are ignored, so " AB-12 " is kept as "ab-12". The storage write
    // happens outside the lock.
    val normalized = normalizeDeviceId(deviceId) ?: return
    synchronized(lock) {
      currentDeviceIdStorage = normalized
    }
    storage.saveDeviceId(normalized)
  }

  fun seedRegistrationRequest(): DeviceRegistrationRequest =
    DeviceRegistrationRequest(deviceId = currentDeviceId)
}
