/*
 * Reports how one bootstrap call ended, and every outcome carries the device id current when it
 * was built.
 */
package com.zalvinia.nexus.core.device

sealed interface DeviceBootstrapResult {
  val deviceId: String

  data class AlreadyStarted(override val deviceId: String) : DeviceBootstrapResult

  data class Registered(override val deviceId: String) : DeviceBootstrapResult

  data class Failed(
    override val deviceId: String,
    val throwable: Throwable,
  ) : DeviceBootstrapResult
}
