/*
 * Post linked to a notification; only id and status are required.
 */
package com.zalvinia.nexus.notifications.domain.model

data class NotificationPost(
    val id: String,
    val coverUrl: String?,
    val type: String?,
    val status: String
)
