/*
 * Draws the finished stage of a generation: an inactive stage header with the post-ready text
 * above a portrait cover of the game, where a tap anywhere on the cover calls onRemixTapped. It
 * keeps no state and reads only the message's cover URL.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * onRemixTapped is called with no arguments, so the caller must already know which game the card
 * belongs to.
 */
@Composable
fun GameChatCompletedCard(message: GameChatMessageUi, onRemixTapped: () -> Unit) {
    // The Context resolves the post-ready header text through AppStrings.
    val context = LocalContext.current
    // The column fills the width, so the 0.65 fraction below is taken of the full available width;
    // header and cover sit 12dp apart.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // inProgress is false because this card is only the finished stage.
        GameChatStageHeader(title = AppStrings.Game.allSetPostReady.get(context), active = false)
        // The whole cover box is the tap target for onRemixTapped, so clip comes before clickable
        // to keep the ripple inside the 20dp rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.65f)
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(20.dp))
                .background(AppColors.backgroundSubtle)
                .clickable(onClick = onRemixTapped),
            contentAlignment = Alignment.TopStart,
        ) {
            // contentDescription is null, so accessibility services skip the cover image.
            // matchParentSize makes the image take the box's fixed size, not size the box itself.
            // At 0.65 width with a 2:3 ratio, a 400dp-wide column gives a 260dp by 390dp cover.
            RemoteRasterImage(
                url = message.gameCoverUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}
