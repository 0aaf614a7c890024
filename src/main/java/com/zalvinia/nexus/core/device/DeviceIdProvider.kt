/*
 * Gives read-only access to the device id currently in use.
 */
package com.zalvinia.nexus.core.device

interface DeviceIdProvider {
  val currentDeviceId: String
}
