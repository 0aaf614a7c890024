/*
 * Holds an author with a required id and nullable name and avatar.
 */
package com.zalvinia.nexus.game.domain.model

data class GameAuthor(
    val id: String,
    val name: String?,
    val avatar: String?,
)
