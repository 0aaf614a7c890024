/*
 * Draws the question-and-answer stage of a game chat message and turns taps into callbacks.
 * GameChatStageBlock forwards to GameChatChoiceStage only when the message has choice data. That
 * composable shows one of three looks: a completed summary, placeholder rows while questions are
 * being prepared, or the current question with its options and a skip link. No state lives here:
 * the current question index, the stored answers and the completed and thinking flags all come
 * from the choice, and a tap only calls onSubmitChoiceAnswer or onSubmitChoiceSkip with the
 * message so the caller can move the stage on. isSubmitting disables every tap and swaps the skip
 * label.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.GameChatChoiceOptionUi
import com.zalvinia.nexus.game.presentation.GameChatChoiceQuestionUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Every argument is passed through unchanged, so the submitting state and both callbacks seen by
 * the choice stage are exactly the caller's.
 */
@Composable
fun GameChatStageBlock(
    message: GameChatMessageUi,
    isSubmitting: Boolean,
    onSubmitChoiceAnswer: (GameChatMessageUi, GameChatChoiceQuestionUi, String) -> Unit,
    onSubmitChoiceSkip: (GameChatMessageUi) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The choice is the only interactive stage a message carries; other messages render
        // nothing here.
        if (message.choice != null) {
            GameChatChoiceStage(
                message = message,
                isSubmitting = isSubmitting,
                onSubmitChoiceAnswer = onSubmitChoiceAnswer,
                onSubmitChoiceSkip = onSubmitChoiceSkip
            )
        }
    }
}

/**
 * The completed check comes before the thinking check, so a choice flagged both completed and
 * thinking shows the summary, not placeholders.
 */
@Composable
fun GameChatChoiceStage(
    message: GameChatMessageUi,
    isSubmitting: Boolean,
    onSubmitChoiceAnswer: (GameChatMessageUi, GameChatChoiceQuestionUi, String) -> Unit,
    onSubmitChoiceSkip: (GameChatMessageUi) -> Unit
) {
    // The Context resolves the localized fallback titles and the skip and submitting labels
    // through AppStrings.
    val context = LocalContext.current
    // A choice message without choice data renders nothing.
    val choice = message.choice ?: return

    // A completed choice shows only the success header and summary and returns early, so no
    // options or skip link remain clickable after completion.
    if (choice.isCompleted) {
        // Blank answers are dropped so the fallback summary never contains empty segments; for
        // answers "Red", "" and "Tea" the joined summary is "Red · Tea".
        val answers = choice.selectedAnswers.values.filter { !it.isBlank() }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The success-coloured logo and the title sit 6dp apart and are centred vertically on
            // one line.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                GameChatLogoIcon(GameChatSuccess, false)
                // A blank title falls back to the localized got-it text, so the success line is
                // never empty.
                Text(
                    text = choice.title.ifBlank { AppStrings.Game.gotIt.get(context) },
                    color = GameChatSuccess,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // Falls back to the joined answers when no summary is given
            val summary = choice.summary?.takeIf { !it.isBlank() }
                ?: answers.joinToString(" \u00b7 ").takeIf { !it.isBlank() }
            // When there is no summary and every answer is blank, the joined string is empty, so
            // the summary line is omitted entirely rather than rendered as empty text.
            if (summary != null) {
                Text(
                    text = summary,
                    color = GameChatBlack40,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        return
    }

    // In the active layout, a header, then a white rounded card with either placeholders or the
    // current question, then the skip link, sit 12dp apart.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // isThinking is passed as the header's second argument, so the header is marked active
        // only while questions are still being prepared; a blank title falls back to the localized
        // quick-questions text.
        GameChatStageHeader(
            choice.title.ifBlank { AppStrings.Game.aFewQuickQuestions.get(context) },
            choice.isThinking
        )
        // Clip comes before background and border, so the white fill is cut to the same 20dp
        // corners that the hairline border follows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(AppColors.White)
                .border(0.5.dp, GameChatBlack10, RoundedCornerShape(20.dp))
        ) {
            // While thinking, fixed-height placeholder rows stand in for the options and the skip
            // link below is hidden, so nothing can be answered or skipped before questions exist.
            if (choice.isThinking) {
                // Placeholder rows while the questions are being prepared
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Four placeholder rows are drawn regardless of how many options will
                    // eventually appear.
                    repeat(4) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(32.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(AppColors.BackgroundBase)
                        )
                    }
                }
            } else {
                // getOrNull keeps an out-of-range currentQuestionIndex, including one past the
                // last question or an empty question list, from throwing; the card then shows no
                // question rows while the skip link stays available.
                val question = choice.questions.getOrNull(choice.currentQuestionIndex)
                // Only a found question draws the title row and options, so the counter never
                // shows an index past the list size.
                if (question != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) lets the title take all the width the counter leaves, which
                        // keeps the counter pinned to the right edge of the row.
                        Text(
                            text = question.title,
                            modifier = Modifier.weight(1f),
                            color = GameChatBlack90,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The displayed counter is one-based: index 0 of 5 questions reads "1/5".
                        Text(
                            text = "${choice.currentQuestionIndex + 1}/${choice.questions.size}",
                            color = GameChatBlack20,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // Each option row gets its selected flag, is enabled only while nothing is
                    // being submitted, and gets a fourth flag that is true for every option except
                    // the last; with three options, indices 0 and 1 get true and index 2 gets
                    // false. A tap sends the option through submitChoiceOption.
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // An option counts as selected when its value matches the answer stored
                        // under the question's title, so two questions sharing a title would share
                        // one selection.
                        question.options.forEachIndexed { index, option ->
                            GameChatChoiceOptionRow(
                                option,
                                choice.selectedAnswers[question.title] == option.value,
                                !isSubmitting,
                                index < question.options.lastIndex,
                                { submitChoiceOption(onSubmitChoiceAnswer, message, question, option) }
                            )
                        }
                    }
                }
            }
        }
        // The skip link only appears once questions are shown, matching the placeholder state
        // above.
        if (!choice.isThinking) {
            // Clickable sits before padding so the padded area also takes taps; while submitting
            // it is disabled, so the message cannot be skipped again until the request ends.
            Row(
                modifier = Modifier
                    .clickable(enabled = !isSubmitting) { onSubmitChoiceSkip(message) }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label shows the submitting text while a request runs and the skip text
                // otherwise, which is the only visible sign that the tap was taken.
                Text(
                    text = (if (isSubmitting) AppStrings.Game.submitting else AppStrings.Game.skipForMe).get(context),
                    color = GameChatBlack40,
                    style = MaterialTheme.typography.bodyMedium
                )
                CatnipIcon(
                    TabIconType.ChevronRight,
                    Modifier.size(16.dp),
                    tint = AppColors.TextTertiary
                )
            }
        }
    }
}

/**
 * Passes the option's value, not its label, to the answer callback.
 */
private fun submitChoiceOption(
    onSubmitChoiceAnswer: (GameChatMessageUi, GameChatChoiceQuestionUi, String) -> Unit,
    message: GameChatMessageUi,
    question: GameChatChoiceQuestionUi,
    option: GameChatChoiceOptionUi
) {
    // The whole question object goes along with the value, so the receiver gets the question the
    // answer belongs to, not only the answer.
    onSubmitChoiceAnswer(message, question, option.value)
}
