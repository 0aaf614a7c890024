/*
 * Draws the failed-generation placeholder: a portrait card with the failure text and a retry pill
 * centred in it. The caller owns the retry state; isRetrying both disables the pill and swaps its
 * label, and onRetry is the card's only output.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Error placeholder shown when a chat generation fails; tapping the pill calls onRetry unless
 * isRetrying is true, so repeated taps cannot start overlapping retries.
 */
@Composable
fun GameChatErrorCard(isRetrying: Boolean, onRetry: () -> Unit) {
    // The Context resolves the failure text and the two pill labels through AppStrings.
    val context = LocalContext.current
    // Sized to 61.5% of the parent width at a 2:3 width-to-height ratio, so on a 360dp-wide parent
    // the card is about 221dp by 332dp.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.615f)
            .aspectRatio(0.6666667f)
            .clip(RoundedCornerShape(20.dp))
            .background(AppColors.backgroundBase)
            .border(0.5.dp, gameChatBlack10, RoundedCornerShape(20.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The 24dp side padding keeps the text and pill off the rounded edges, and the pair is
        // centred horizontally with 16dp between them.
        Column(
            modifier = Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Centred alignment keeps the wrapped lines of a long translation in the middle of the
            // card.
            Text(
                text = AppStrings.Game.generationFailed.get(context),
                color = gameChatBlack40,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Clip and background come before clickable so the ripple stays inside the rounded
            // pill, and padding comes after it so the whole padded area takes taps.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(18.dp))
                    .background(gameChatBlack6)
                    .clickable(enabled = !isRetrying, onClick = onRetry)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The 14dp reset icon sits 4dp before the label and keeps the primary text tint
                // whether or not the pill is enabled.
                CatnipIcon(
                    TabIconType.Reset,
                    Modifier.size(14.dp),
                    tint = AppColors.textPrimary,
                )
                // The label switches to the retrying text while disabled, which is the only
                // feedback that a tap was received.
                Text(
                    text = if (isRetrying) AppStrings.Game.retrying.get(context) else AppStrings.Game.tryAgain.get(context),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
