/*
 * Performs the remote calls for device registration and device token binding.
 */
package com.zalvinia.nexus.core.device

interface DeviceIdRepository {
  suspend fun registerDevice(request: DeviceRegistrationRequest): DeviceRegistrationResponse

  suspend fun bindDeviceToken(request: DeviceTokenRegistrationRequest)
}
