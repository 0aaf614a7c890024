/*
 * User attached to a notification; avatarUrl and isFollowing may be null.
 */
package com.zalvinia.nexus.notifications.domain.model

data class NotificationActor(
    val id: String,
    val username: String,
    val avatarUrl: String?,
    val isFollowing: Boolean?
)
