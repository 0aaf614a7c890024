/*
 * A choice question with a title and an ordered list of options.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatChoiceQuestionUi(
    val title: String,
    val options: List<GameChatChoiceOptionUi>,
)
