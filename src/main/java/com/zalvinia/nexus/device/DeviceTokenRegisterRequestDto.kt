/*
 * Encodes a device id and token as JSON keys device_id and device_token; neither may be null.
 */
package com.zalvinia.nexus.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRegisterRequestDto(
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_token") val deviceToken: String
)
