/*
 * Carries the id sent on registration, and a blank id fails construction.
 */
package com.zalvinia.nexus.core.device

data class DeviceRegistrationRequest(
  val deviceId: String,
) {
  init {
    require(deviceId.isNotBlank()) { "Device registration id must not be blank." }
  }

  fun toWireBody(): Map<String, String> =
    mapOf(
      "device_id" to deviceId,
    )
}
