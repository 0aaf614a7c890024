/*
 * Holds one design entry whose title and image URL may both be null.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatDesignItemUi(
    val title: String?,
    val imageUrl: String?
)
