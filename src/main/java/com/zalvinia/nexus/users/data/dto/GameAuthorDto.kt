/*
 * Serializable game author; only id is required, name and avatar default to null.
 */
package com.zalvinia.nexus.users.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameAuthorDto(
    val id: String,
    val name: String? = null,
    val avatar: String? = null,
)
