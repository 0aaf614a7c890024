/*
 * Sealed, so a when over blocks must handle both Text and Image.
 */
package com.zalvinia.nexus.game.presentation

/**
 * One displayable block of a chat message: text content or an image by URL.
 */
sealed interface GameChatBlockUi {
    data class Text(val text: String) : GameChatBlockUi
    data class Image(val url: String) : GameChatBlockUi
}
