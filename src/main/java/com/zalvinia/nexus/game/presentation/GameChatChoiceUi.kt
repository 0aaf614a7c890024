/*
 * Groups choice questions with progress state, defaulting to the first question, no selected
 * answers and all three flags false.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatChoiceUi(
    val title: String,
    val summary: String?,
    val questions: List<GameChatChoiceQuestionUi>,
    val currentQuestionIndex: Int = 0,
    val selectedAnswers: Map<String, String> = emptyMap(),
    val isSubmitting: Boolean = false,
    val isThinking: Boolean = false,
    val isCompleted: Boolean = false,
)
