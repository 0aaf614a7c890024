/*
 * Runs one-time device registration and token binding. Bootstrap claims the store's start flag,
 * sends the current id to the repository, adopts the returned id and wraps the outcome. Token
 * binding always uses the store's current id.
 */
package com.zalvinia.nexus.core.device

class DeviceIdManager(
  private val store: DeviceIdStore,
  private val repository: DeviceIdRepository,
) : DeviceIdProvider {
  override val currentDeviceId: String
    get() = store.currentDeviceId

  suspend fun bootstrap(): DeviceBootstrapResult {
    if (!store.markBootstrapStarted()) {
      return DeviceBootstrapResult.AlreadyStarted(store.currentDeviceId)
    }
    return try {
      val response = repository.registerDevice(store.seedRegistrationRequest())
      store.updateDeviceId(response.deviceId)
      DeviceBootstrapResult.Registered(store.currentDeviceId)
    } catch (throwable: Throwable) {
      DeviceBootstrapResult.Failed(store.currentDeviceId, throwable)
    }
  }

  suspend fun bindDeviceToken(deviceToken: String) {
    repository.bindDeviceToken(DeviceTokenRegistrationRequest(store.currentDeviceId, deviceToken))
  }
}
