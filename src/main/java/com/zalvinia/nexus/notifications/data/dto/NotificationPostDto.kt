/*
 * The post a notification refers to; id and status are required, cover_url and type are optional.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NotificationPostDto(
    val id: String,
    @SerialName("cover_url")
    val coverUrl: String? = null,
    val type: String? = null,
    val status: String,
)
