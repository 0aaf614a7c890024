/*
 * Models one notification decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it; an absent type becomes "unknown" and
 * other absent fields become null.
 */
@Serializable
internal data class NotificationDto(
    val id: String,
    val type: String = "unknown",
    val title: String? = null,
    @SerialName("action_title")
    val actionTitle: String? = null,
    val content: String? = null,
    @SerialName("is_read")
    val isRead: Boolean? = null,
    val actor: NotificationActorDto? = null,
    val post: NotificationPostDto? = null,
    val data: NotificationDataDto? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
)
