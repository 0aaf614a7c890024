/*
 * Holds the acquisition reply; recorded reads false when the JSON omits it.
 */
package com.zalvinia.nexus.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceAcquisitionResponseDto(
    val recorded: Boolean = false
)
