/*
 * Holds one report reason as decoded by kotlinx.serialization, reading the JSON key "reason_code"
 * into reasonCode while description keeps its property name.
 */
package com.zalvinia.nexus.moderation.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportReasonDto(
    @SerialName("reason_code") val reasonCode: String,
    val description: String,
)
