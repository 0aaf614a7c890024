/*
 * Holds the relative endpoint paths for device registration and device token binding.
 */
package com.zalvinia.nexus.core.device

internal object DeviceApiRoutes {
  const val RegisterDevice: String = "/device/register"
  const val RegisterDeviceToken: String = "/device/token/register"
}
