/*
 * Immutable author reference for a game, where only id must be non-null.
 */
package com.zalvinia.nexus.users.domain.model

data class GameAuthor(
    val id: String,
    val name: String?,
    val avatar: String?
)
