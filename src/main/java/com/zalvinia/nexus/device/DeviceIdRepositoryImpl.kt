/*
 * Implements DeviceIdRepository by turning core requests into DTOs and calling DeviceApi on the io
 * dispatcher. Registration always yields an id, taking the server's value when it is present and
 * otherwise the one sent. Token binding returns nothing to the caller.
 */
package com.zalvinia.nexus.device

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.device.DeviceIdRepository
import com.zalvinia.nexus.core.device.DeviceRegistrationRequest
import com.zalvinia.nexus.core.device.DeviceRegistrationResponse
import com.zalvinia.nexus.core.device.DeviceTokenRegistrationRequest
import kotlinx.coroutines.withContext

class DeviceIdRepositoryImpl(
    private val api: DeviceApi,
    private val dispatchers: AppDispatchers
) : DeviceIdRepository {

    override suspend fun registerDevice(request: DeviceRegistrationRequest): DeviceRegistrationResponse {
        // Moves the network call off the caller's dispatcher. Exceptions thrown by the API call
        // propagate out of withContext unchanged.
        return withContext(dispatchers.io) {
            val response = api.registerDevice(DeviceRegisterRequestDto(deviceId = request.deviceId))
            val data = response.data
            // Fall back to the requested id when the server returns none or a blank one
            val deviceId = data?.deviceId?.takeIf { it.isNotBlank() } ?: request.deviceId
            // For example, a data deviceId of "  " or a null data both yield request.deviceId.
            DeviceRegistrationResponse(deviceId)
        }
    }

    override suspend fun bindDeviceToken(request: DeviceTokenRegistrationRequest) {
        withContext(dispatchers.io) {
            // The returned envelope is ignored, so only exceptions thrown by the call reach the
            // caller.
            api.registerDeviceToken(
                DeviceTokenRegisterRequestDto(
                    request.deviceId,
                    request.deviceToken
                )
            )
        }
    }
}
