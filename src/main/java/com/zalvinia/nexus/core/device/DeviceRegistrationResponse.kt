/*
 * Holds the id returned by registration, and a blank id fails construction.
 */
package com.zalvinia.nexus.core.device

data class DeviceRegistrationResponse(
  val deviceId: String,
) {
  init {
    require(deviceId.isNotBlank()) { "Registered device id must not be blank." }
  }
}
