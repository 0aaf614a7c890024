/*
 * Decodes a JSON body whose device_id field may be missing, giving null.
 */
package com.zalvinia.nexus.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterResponseDto(
    @SerialName("device_id") val deviceId: String? = null
)
