/*
 * Renders one NotificationItem as a clickable row, and supplies gameId, which picks the game a
 * notification points at. Before layout, the row derives three values from the item: the message
 * text, an age string and an optional leading actor name. The row is laid out left to right: the
 * avatar with an unread dot, a weighted text column, and an optional cover thumbnail. Blank
 * strings are treated as missing throughout, so none of them reserves space or adds text.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.ui.theme.AppColors
import java.time.Instant

/** The game a notification points at: the game named in its data, else its post. */
internal val NotificationItem.gameId: String?
    get() = data?.gameId?.takeIf { it.isNotBlank() } ?: post?.id?.takeIf { it.isNotBlank() }

/**
 * One notification: the actor's avatar, name and message with its age, a red dot while unread,
 * and the post's cover at the end when there is one.
 */
@Composable
internal fun ActivityNotificationRow(
    item: NotificationItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is handed to formatCommentTimestamp to build the age text.
    val context = LocalContext.current
    // Blank content falls back to the title, and a null title falls back to an empty string, so
    // message is never null.
    val message = item.content?.takeIf { it.isNotBlank() } ?: item.title.orEmpty()
    // An unparsable or missing time shows no age.
    val age = item.createdAt
        ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
        ?.formatCommentTimestamp(context)
    // Padding comes after clickable, so the whole padded row is the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.backgroundPage)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box {
            Avatar(item.actor?.avatarUrl, modifier = Modifier.size(44.dp))
            // isRead is nullable, and only an explicit true hides the dot, so a missing read state
            // shows as unread.
            if (item.isRead != true) {
                // Aligned to the Box's top-end corner, the 10dp dot overlaps the corner of the
                // 44dp avatar.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(AppColors.semanticError),
                )
            }
        }
        // weight(1f) gives the text whatever width the avatar and the optional cover leave, so a
        // row with no cover has wider text.
        Column(modifier = Modifier.weight(1f)) {
            // Example: with username "cat" and message "cat liked your game", startsWith is true
            // and the text is just the message. With message "liked your game", the text is a bold
            // "cat", a space, then the message.
            Text(
                text = buildAnnotatedString {
                    // The name leads in bold unless the message already names the actor.
                    item.actor?.username?.takeIf { it.isNotBlank() && !message.startsWith(it) }?.let {
                        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(it) }
                        append(" ")
                    }
                    append(message)
                },
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The age line is left out entirely, rather than shown empty, when createdAt is
            // missing or Instant.parse rejects it.
            if (age != null) {
                Text(
                    text = age,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textTertiary,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
        // A blank coverUrl counts as no cover, so no empty image slot is laid out.
        item.post?.coverUrl?.takeIf { it.isNotBlank() }?.let { cover ->
            RemoteRasterImage(
                url = cover,
                contentDescription = null,
                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)),
            )
        }
    }
}
