/*
 * The user behind a notification; id and username are required, avatar_url and is_following may be
 * missing.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NotificationActorDto(
    val id: String,
    val username: String,
    @SerialName("avatar_url")
    val avatarUrl: String? = null,
    @SerialName("is_following")
    val isFollowing: Boolean? = null,
)
