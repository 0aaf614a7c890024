/*
 * Submits answers to one chat choice message, then sets that message's choice from the outcome.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.core.common.AppResult
import kotlinx.coroutines.flow.update

private suspend fun GameChatViewModel.submitChoiceAnswer(
    choice: GameChatChoiceUi,
    message: GameChatMessageUi,
    pendingChoice: GameChatChoiceUi,
    mergedAnswers: Map<String, String>,
) {
    // Keeps only answered questions, keyed by title, each answer wrapped in a one-item list; e.g.
    // three questions with two answered give a map of size two.
    val answers = choice.questions.mapNotNull { question ->
        mergedAnswers[question.title]?.let { question.title to listOf(it) }
    }.toMap()
    // Any gap, or questions sharing a title, makes the sizes differ, so the original choice
    // returns and submitChoice is never called.
    if (answers.size != choice.questions.size) {
        updateMessageChoice(message.id, choice)
        _uiState.update { it.copy(error = "Choice answer is incomplete.") }
        return
    }
    // On success the message shows pendingChoice, no longer submitting; on failure the original
    // choice returns and the error is surfaced.
    when (val result = submitChoice(gameId, answers, false)) {
        is AppResult.Success -> updateMessageChoice(message.id, pendingChoice.copy(isSubmitting = false))
        is AppResult.Failure -> {
            updateMessageChoice(message.id, choice)
            _uiState.update { it.copy(error = result.error.message) }
        }
    }
}
