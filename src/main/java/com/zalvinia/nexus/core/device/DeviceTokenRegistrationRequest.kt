/*
 * Pairs a device id with a device token. Both must be non-blank, and toWireBody maps them to
 * snake_case keys.
 */
package com.zalvinia.nexus.core.device

data class DeviceTokenRegistrationRequest(
  val deviceId: String,
  val deviceToken: String,
) {
  init {
    require(deviceId.isNotBlank()) { "Device id must not be blank." }
    require(deviceToken.isNotBlank()) { "Device token must not be blank." }
  }

  fun toWireBody(): Map<String, String> =
    mapOf(
      "device_id" to deviceId,
      "device_token" to deviceToken,
    )
}
