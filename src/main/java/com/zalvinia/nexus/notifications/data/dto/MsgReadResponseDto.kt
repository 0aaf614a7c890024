/*
 * Payload returned by msg/read, holding only the integer updated field.
 */
package com.zalvinia.nexus.notifications.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MsgReadResponseDto(
    val updated: Int
)
