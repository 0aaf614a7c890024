package com.zalvinia.nexus.moderation.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Body of POST reports; targetType is the target kind's route value.
 */
@Serializable
data class SubmitReportRequest(
    @SerialName("target_type") val targetType: String,
    @SerialName("target_id") val targetId: String,
    @SerialName("reason_code") val reasonCode: String,
    @SerialName("content") val content: String,
    @SerialName("client_context") val clientContext: JsonObject,
)
