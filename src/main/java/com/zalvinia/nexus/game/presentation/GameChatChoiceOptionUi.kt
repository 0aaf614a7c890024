/*
 * One option of a choice question, pairing a value string with text.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatChoiceOptionUi(
    val value: String,
    val text: String,
)
