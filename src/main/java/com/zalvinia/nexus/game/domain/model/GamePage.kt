/*
 * One page of games with paging fields, each of which may be null.
 */
package com.zalvinia.nexus.game.domain.model

data class GamePage(
    val list: List<Game>,
    val page: Int?,
    val limit: Int?,
    val total: Int?,
    val hasMore: Boolean?
)
