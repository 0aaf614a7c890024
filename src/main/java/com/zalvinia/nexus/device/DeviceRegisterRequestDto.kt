/*
 * Request body for device registration, serialized with the id under the device_id key.
 */
package com.zalvinia.nexus.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterRequestDto(
    @SerialName("device_id") val deviceId: String
)
