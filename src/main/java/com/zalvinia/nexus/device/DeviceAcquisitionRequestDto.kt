/*
 * Request body describing how a device was acquired, serialized with snake_case JSON keys through
 * kotlinx.serialization.
 */
package com.zalvinia.nexus.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The deeplink and timestamp are required, while the three nullable fields default to null and may
 * be absent when decoding.
 */
@Serializable
data class DeviceAcquisitionRequestDto(
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("acquisition_kol")
    val acquisitionKol: String? = null,
    @SerialName("acquisition_campaign")
    val acquisitionCampaign: String? = null,
    @SerialName("acquisition_channel")
    val acquisitionChannel: String? = null,
    @SerialName("acquisition_deeplink")
    val acquisitionDeeplink: String,
    @SerialName("acquisition_ts")
    val acquisitionTs: Long,
)
