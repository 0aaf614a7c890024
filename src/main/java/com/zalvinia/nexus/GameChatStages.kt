/*
 * Shows the chat stage for a game generation that is still running. It draws a header, then a
 * portrait card with an animated gradient behind a status message and a pill button. The message
 * is the generation's own detail text when it has any, and otherwise a minutes estimate. Tapping
 * the pill only calls the caller's onClick.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import com.zalvinia.nexus.game.presentation.GameChatGenerationUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * onClick defaults to a no-op, so the pill is still drawn and still takes taps when the caller
 * supplies no handler.
 */
@Composable
fun GameChatGenerationStage(generation: GameChatGenerationUi, onClick: () -> Unit = {}) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A blank title falls back to the localized generating string, and the header is always
        // marked active here.
        GameChatStageHeader(generation.title.ifBlank { AppStrings.Game.generating.get(context) }, active = true)
        // Remaining seconds rounded up to whole minutes, never less than one.
        val estimateMinutes = generation.estimatedFinishSeconds
            ?.takeIf { it > 0L }
            ?.let { seconds -> maxOf(1L, (seconds + 59L) / 60L) }
        // A non-blank detail wins over the estimate. Otherwise the estimate is used, so 61 seconds
        // gives (61 + 59) / 60 = 2 minutes. A null, zero or negative estimate passes a fixed 5 to
        // the same string instead.
        val detailText = generation.detail
            ?.takeIf { it.isNotBlank() }
            ?: if (estimateMinutes != null) {
                AppStrings.Game.loadingTakesMins.get(context, estimateMinutes)
            } else AppStrings.Game.loadingTakesMins.get(context, 5L)
        // The card is 61.5% of the available width, and the 2:3 aspect ratio makes its height 1.5
        // times its width. The clip rounds both the gradient and the content.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.615f)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The gradient is declared first, so the text column paints over it. matchParentSize
            // fills the card without taking part in measuring it.
            RotatingGradientLoading(modifier = Modifier.matchParentSize())
            Column(
                modifier = Modifier.padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    detailText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = gameChatBlack60,
                    textAlign = TextAlign.Center,
                )
                // clip and background come before clickable, so the ripple stays inside the pill.
                // padding comes after clickable, so the padded area is also tappable.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(AppColors.white)
                        .clickable { onClick() }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CatnipIcon(TabIconType.Bell, modifier = Modifier.size(14.dp), tint = AppColors.textPrimary)
                    // softWrap false with maxLines 1 keeps the label on a single line whatever its
                    // localized length.
                    Text(
                        AppStrings.Game.closeAndNotify.get(context),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
