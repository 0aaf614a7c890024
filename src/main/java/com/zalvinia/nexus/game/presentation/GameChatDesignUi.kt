/*
 * Groups a design's title, optional summary, finished flag and list of GameChatDesignItemUi
 * entries.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatDesignUi(
    val title: String,
    val summary: String?,
    val isFinished: Boolean,
    val items: List<GameChatDesignItemUi>
)
