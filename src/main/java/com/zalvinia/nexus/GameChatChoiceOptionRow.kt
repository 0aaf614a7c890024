/*
 * Draws one answer option of a chat choice question as a 44dp tappable row, with the option text
 * on the left, a round selection indicator on the right and an optional hairline divider below.
 * The row keeps no state: the caller passes whether it is selected and enabled and handles the
 * click.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.game.presentation.GameChatChoiceOptionUi
import com.zalvinia.nexus.ui.theme.AppColors

@Composable
fun GameChatChoiceOptionRow(
    option: GameChatChoiceOptionUi,
    selected: Boolean,
    enabled: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
) {
    val indicatorSize = 16.dp
    // Unselected options are dimmed once the question can no longer be answered
    val rowAlpha = if (!enabled && !selected) 0.7f else 1f

    Column(modifier = Modifier) {
        // With the row disabled, the clickable ignores taps. A disabled, unselected option gets
        // alpha 0.7, but a selected option stays at 1, so the chosen answer keeps full strength
        // after answering closes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable(enabled = enabled, onClick = onClick)
                .alpha(rowAlpha),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1 gives the text all width left after the 16dp indicator, and long text is
            // cut to one line with an ellipsis.
            Text(
                text = option.text,
                style = MaterialTheme.typography.bodySmall,
                color = gameChatBlack90,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
            )

            Box(
                modifier = Modifier
                    .size(indicatorSize)
                    .clip(CircleShape)
                    .then(
                        if (selected) {
                            // A 5dp ring on a 16dp circle leaves a 6dp white centre (16 − 2 × 5).
                            Modifier
                                .background(AppColors.White)
                                .border(5.dp, AppColors.brandDeep, CircleShape)
                        } else {
                            Modifier.border(1.5.dp, gameChatBlack20, CircleShape)
                        },
                    ),
            )
        }

        if (showDivider) {
            // The divider sits outside the Row, so it takes no taps and is never dimmed by
            // rowAlpha.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(gameChatBlack10),
            )
        }
    }
}
