/*
 * Supplies two pieces of the game chat: a fixed placeholder card for a cancelled generation, and a
 * conversion from a chat message to the feed item that preview and publish take. The card keeps no
 * state and takes no input; it only reads theme colours and one localized string. The chat screen
 * uses the conversion both to decide whether its Post button shows and to handle taps on a
 * completed card, so a null result hides the button or makes the tap do nothing.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Marked internal, so only code in the same module can place this card; it takes no parameters, so
 * every cancelled message looks the same.
 */
@Composable
internal fun GameChatCanceledCard() {
    // LocalContext supplies the Context that AppStrings needs to resolve the cancelled-generation
    // text in the current language.
    val context = LocalContext.current
    // Width is 61.5% of the parent with a 2:3 portrait ratio, so a 200dp parent gives about 123dp
    // by 185dp.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.615f)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(20.dp))
            .background(AppColors.backgroundBase)
            .border(0.5.dp, gameChatBlack10, RoundedCornerShape(20.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Padding keeps long translations off the rounded edges.
        Text(
            AppStrings.Game.generationCancelled.get(context),
            modifier = Modifier.padding(horizontal = 24.dp),
            color = gameChatBlack40,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/** Builds a feed item for previewing the game; null when the message has no game id. */
fun GameChatMessageUi.toPreviewFeedItem(context: Context): FeedHomeItemUi? {
    // A blank id counts as missing, so an empty string never reaches the feed item as an id and
    // the function returns null instead.
    val id = gameId?.ifBlank { null } ?: return null
    // Title falls back in order: non-blank game title, then non-blank message text, then the
    // localized preview label. Likes and comments are fixed at "0" because a preview has no counts.
    return FeedHomeItemUi(
        gameId = id,
        authorName = AppStrings.Game.creator.get(context),
        authorAvatarUrl = null,
        title = gameTitle?.ifBlank { null } ?: text.ifBlank { AppStrings.Game.preview.get(context) },
        subtitle = gameStatus?.wireValue ?: AppStrings.Game.game.get(context),
        htmlUrl = gameHtmlUrl,
        coverUrl = gameCoverUrl,
        likesCount = 0,
        commentsCount = 0,
        remixCount = null,
        likesText = "0",
        commentsText = "0",
        isLiked = false,
        remixAvatarUrls = emptyList(),
        hasRemixAssets = false,
        canJoinRelay = false,
        relayAvatarUrls = emptyList(),
        canFollowAuthor = false,
    )
}
