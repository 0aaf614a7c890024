/*
 * Builds the Compose pieces of a comment list: an empty state with tappable suggestion chips, a
 * row for each comment, and helpers for colour parsing, placeholder text, thumbnail sizing and
 * relative timestamps. CommentRow passes the comment's text and first asset to CommentContent and
 * adds the reply, remix and like controls below it. The comment's local state decides whether
 * those controls appear and whether taps are enabled. Every composable reports taps through
 * callbacks, and the only state kept here is whether a row's long-press menu is open. Suggestion
 * chips resolve their colours through parseCommentColor, using DefaultCommentRecommendations as
 * fallbacks matched by position.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentRecommendResponse
import com.zalvinia.nexus.comments.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import java.util.UUID

/**
 * Built-in suggestion chips, used when the server sends none and as colour fallbacks matched by
 * position in CommentRecommendTags. Each entry gives content, then foreground, background and icon
 * colour as hex strings. Adding or removing entries changes which fallback colours each position
 * gets.
 */
internal val DefaultCommentRecommendations = listOf(
    CommentRecommendResponse("67", "#E877D3", "#FCEFF8", "#E877D3"),
    CommentRecommendResponse("Nah that’s crazy", "#7B61FF", "#F0EEFF", "#7B61FF"),
    CommentRecommendResponse("You did NOT just tap that", "#F1787B", "#FDF0EF", "#F1787B"),
    CommentRecommendResponse("Rare W", "#7B61FF", "#F0EEFF", "#7B61FF"),
    CommentRecommendResponse("You chose well", "#54BFB5", "#EAF9F7", "#54BFB5"),
    CommentRecommendResponse("You got the vibe 🙌", "#F2A94D", "#FFF4EA", "#F2A94D"),
    CommentRecommendResponse("Perfect tbh", "#E877D3", "#FCEFF8", "#E877D3"),
)

/**
 * Empty-comments screen: suggestion chips above a heading and a subtitle. A refresh link is added
 * only when the message passed in is not the localized "no comments yet" text.
 */
@Composable
internal fun CommentsEmptyState(
    message: String,
    recommendations: List<CommentRecommendResponse>,
    onRefresh: () -> Unit,
    onRecommendationSelected: (CommentRecommendResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // An empty server list falls back to the seven built-in suggestions, so the chip area is never
    // empty.
    val recommendationItems = recommendations.ifEmpty { DefaultCommentRecommendations }

    Column(
        modifier = modifier
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CommentRecommendTags(
            recommendations = recommendationItems,
            onRecommendationSelected = onRecommendationSelected,
            modifier = Modifier.fillMaxWidth()
        )
        Text(
            text = AppStrings.Comments.noCommentsYet.get(context),
            color = AppColors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = (-0.2f).sp,
            textAlign = TextAlign.Center,
            lineHeight = 26.sp,
            modifier = Modifier.padding(top = 28.dp)
        )
        Text(
            text = AppStrings.Comments.beTheFirst.get(context),
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textTertiary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp)
        )
        // The check compares the message with the localized string, so only the plain "no
        // comments" message hides the link. Any other message, such as an error text, shows it and
        // lets the user call onRefresh.
        if (message != AppStrings.Comments.noCommentsYet.get(context)) {
            Text(
                text = AppStrings.Common.refresh.get(context),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.brandPrimary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onRefresh)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * Wraps suggestion chips across lines, centred, with 8dp between chips and 10dp between lines.
 * Colours fall back per chip and per field when a server value does not parse.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CommentRecommendTags(
    recommendations: List<CommentRecommendResponse>,
    onRecommendationSelected: (CommentRecommendResponse) -> Unit,
    modifier: Modifier = Modifier
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        modifier = modifier.padding(horizontal = 6.dp)
    ) {
        // Fallback colours come from the built-in list at the same position, wrapping around. For
        // example, index 8 uses entry 8 % 7 = 1, the second default.
        recommendations.forEachIndexed { index, recommendation ->
            val fallback = DefaultCommentRecommendations[index % DefaultCommentRecommendations.size]
            // There are three levels of fallback: the chip's own colour, then the matching
            // default's colour, then a fixed constant if even that fails to parse.
            val background = parseCommentColor(recommendation.backgroundColor, parseCommentColor(fallback.backgroundColor, Color(0xFFF8EEF8)))
            val foreground = parseCommentColor(recommendation.foregroundColor, parseCommentColor(fallback.foregroundColor, Color(0xFFE97BD4)))
            // The icon colour falls back to the foreground already resolved above, not to the
            // default entry's icon colour.
            val icon = parseCommentColor(recommendation.iconColor, foreground)

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .height(34.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 17.dp,
                            topEnd = 20.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 17.dp
                        )
                    )
                    .background(background)
                    .clickable { onRecommendationSelected(recommendation) }
                    .padding(start = 16.dp, end = 12.dp)
            ) {
                // Single line with an ellipsis, so a long suggestion cannot grow the fixed 34dp
                // chip height.
                Text(
                    text = recommendation.content,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = foreground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "+",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Light,
                    color = icon
                )
            }
        }
    }
}

/**
 * Picks the input hint. A non-blank reply target always wins, then a trimmed non-blank author
 * name, then a generic prompt. The reply name is passed untrimmed, while the author name is
 * trimmed first.
 */
internal fun commentPlaceholder(context: Context, replyTargetUsername: String?, gameAuthorName: String?): String {
    replyTargetUsername?.takeIf { it.isNotBlank() }?.let {
        return AppStrings.Comments.replyToName.get(context, it)
    }
    val name = gameAuthorName?.trim()?.takeIf { it.isNotBlank() }
    return if (name != null) {
        AppStrings.Comments.addCommentForName.get(context, name)
    } else {
        AppStrings.Comments.addComment.get(context)
    }
}

/**
 * Turns "#RRGGBB" or "#AARRGGBB" into a Color. Six digits get an opaque "FF" alpha prefix, so
 * "#7B61FF" becomes "FF7B61FF". Any other length returns the fallback.
 */
internal fun parseCommentColor(raw: String, fallback: Color): Color =
    runCatching {
        val clean = raw.trim().removePrefix("#")
        // Because runCatching is inline, the return in the else branch leaves parseCommentColor
        // itself and skips the conversion below.
        val normalized = when (clean.length) {
            6 -> "FF$clean"
            8 -> clean
            else -> return fallback
        }
        // Non-hex characters make toLong throw, and getOrDefault turns that into the fallback. The
        // Long is read as ARGB, so an 8-digit input puts alpha first.
        Color(normalized.toLong(16))
    }.getOrDefault(fallback)

/**
 * True only when UUID.fromString accepts the string. Any parse exception counts as false.
 */
internal fun String.isUuidString(): Boolean =
    runCatching { UUID.fromString(this) }.isSuccess

// ─── Comment Row ───

@Composable
internal fun CommentRow(
    comment: Comment,
    author: CommentAuthor?,
    replyAuthor: CommentAuthor?,
    currentUserId: String?,
    isDisabled: Boolean,
    isDeletable: Boolean,
    onLike: () -> Unit,
    onReply: () -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit,
    onReport: () -> Unit,
    onOpenDetails: () -> Unit,
    onRemix: () -> Unit = {},
    onMentionClick: (String) -> Unit = {},
    isReply: Boolean = false,
    modifier: Modifier = Modifier
) {
    // CommentRow lays out one comment or reply: avatar, name and age, optional "reply to" line,
    // content, then either a posting/retry label or the action row. isReply narrows the avatar and
    // indent for nested replies.
    val context = LocalContext.current
    // With no usable display name, the last six characters of createdBy are used: "abc123456789"
    // shows as "456789". A blank result becomes "User".
    val displayName = author?.displayName?.takeIf { it.isNotBlank() }
        ?: comment.createdBy.takeLast(6).ifBlank { "User" }
    val resolvedUserId = author?.userId?.takeIf { it.isNotBlank() } ?: comment.createdBy
    // Ownership compares ids ignoring case. A null currentUserId is never treated as own, so such
    // users see Report instead of Delete.
    val isOwn = currentUserId?.equals(resolvedUserId, ignoreCase = true) == true
    val asset = comment.content.assets?.firstOrNull()
    // Comments still posting or that failed to post are pending. Pending rows disable the row,
    // avatar and asset clicks.
    val isPending = comment.localState == CommentLocalState.Posting
            || comment.localState == CommentLocalState.Fail

    // Keyed by commentId, so if the row is reused for a different comment, the menu starts closed
    // again.
    var showMenu by remember(comment.commentId) { mutableStateOf(false) }

    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(2.dp))
            .combinedClickable(
                enabled = !isPending,
                onLongClick = { showMenu = true },
                onClick = onReply
            )
            .padding(
                start = if (isReply) 60.dp else 16.dp,
                end = 16.dp,
                top = if (isReply) 5.dp else 8.dp,
                bottom = if (isReply) 5.dp else 8.dp
            )
    ) {
        // Avatar — tap triggers the mention click
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(if (isReply) 24.dp else 32.dp)
                .clip(CircleShape)
                .border(0.5.dp, AppColors.strokeSubtle, CircleShape)
                .clickable(enabled = !isPending) { onMentionClick(resolvedUserId) }
        ) {
            // Avatar always fills the circle. When the URL is null or blank, an initial is drawn
            // on top instead.
            Avatar(
                author?.avatarUrl,
                modifier = Modifier.matchParentSize()
            )
            // Initial letter shown when there is no avatar image
            if (author?.avatarUrl.isNullOrBlank()) {
                // Uses the first character of the resolved display name. "U" appears only if that
                // name is empty.
                Text(
                    text = displayName.firstOrNull()?.uppercaseChar()?.toString() ?: "U",
                    style = if (isReply) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textSecondary
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (isReply) 8.dp else 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // weight with fill=false lets the name shrink and ellipsize, so the timestamp
                // beside it stays visible.
                Text(
                    text = displayName,
                    style = if (isReply) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Normal,
                    color = AppColors.textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                Text(
                    text = comment.createdAtTs.formatCommentTimestamp(context),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Normal,
                    color = AppColors.textTertiary,
                    maxLines = 1
                )
            }

            // The "reply to" line appears only on replies whose reply author has a non-blank name.
            if (isReply && replyAuthor?.displayName?.isNotBlank() == true) {
                Text(
                    text = AppStrings.Comments.replyToName.get(context, replyAuthor.displayName),
                    style = MaterialTheme.typography.labelMedium,
                    color = AppColors.textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Content: text + image + video
            CommentContent(
                text = comment.content.text,
                asset = asset,
                isInteractive = !isPending,
                onAssetClick = onOpenDetails,
                onAssetLongClick = { showMenu = true },
                modifier = Modifier.padding(top = 4.dp)
            )

            // Repeats the pending check: pending comments show a status label in place of the
            // action row and menu.
            if (comment.localState == CommentLocalState.Posting || comment.localState == CommentLocalState.Fail) {
                // Only the failed state is clickable and calls onRetry. The posting label is shown
                // but inert.
                Text(
                    text = if (comment.localState == CommentLocalState.Fail) {
                        AppStrings.Common.retry.get(context)
                    } else {
                        AppStrings.Comments.posting.get(context)
                    },
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Medium,
                    color = if (comment.localState == CommentLocalState.Fail) {
                        AppColors.semanticError
                    } else {
                        AppColors.textTertiary
                    },
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .clickable(enabled = comment.localState == CommentLocalState.Fail, onClick = onRetry)
                        .padding(horizontal = 2.dp, vertical = 1.dp)
                )
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                ) {
                    CommentReplyMeta(onClick = onReply)
                    // Remix appears only when the first asset reports itself remixable. A comment
                    // with no asset gets false through the null-safe call.
                    if (asset?.isRemixableCommentAsset() == true) {
                        CommentRemixMeta(onClick = onRemix)
                    }
                    // The spacer pushes the like control to the far end of the row.
                    Spacer(Modifier.weight(1f))
                    // Likes are disabled by isDisabled, while reply and remix stay tappable.
                    CommentLikeMeta(
                        likeCount = comment.likesCount,
                        isLiked = comment.isLiked,
                        onClick = onLike,
                        isEnabled = !isDisabled
                    )
                }
                if (showMenu) {
                    // Own comments get only Delete and others' comments get only Report. Both
                    // labels are fixed English strings.
                    CatnipPopoverMenu(
                        onDismiss = { showMenu = false },
                        items = if (isOwn) {
                            listOf(
                                CatnipMenuItem(
                                    label = "Delete",
                                    iconType = TabIconType.Delete2,
                                    isDestructive = true,
                                    onClick = {
                                        if (isDeletable) {
                                            showMenu = false
                                            onDelete()
                                        }
                                    }
                                )
                            )
                        } else {
                            listOf(
                                CatnipMenuItem(
                                    label = "Report",
                                    iconType = TabIconType.ExclamationTriangle,
                                    onClick = { showMenu = false; onReport() }
                                )
                            )
                        }
                    )
                }
            }
        }
    }
}

// ─── Comment Content: text + asset thumbnail ───

@Composable
internal fun CommentContent(
    text: String?,
    asset: UserAsset?,
    isInteractive: Boolean,
    onAssetClick: () -> Unit,
    onAssetLongClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // CommentContent shows trimmed non-blank text, then a thumbnail sized by the asset's aspect
    // bucket. Either part may be absent, and the 8dp spacing applies only between parts that
    // exist.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier.fillMaxWidth()
    ) {
        text?.trim()?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.textPrimary.copy(alpha = 0.9f)
            )
        }

        // The thumbnail box is built only for a non-blank asset URL. A long press calls
        // onAssetLongClick and a tap calls onAssetClick, both only while isInteractive.
        asset?.assetUrl?.takeIf { it.isNotBlank() }?.let { assetUrl ->
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .commentAssetSize(asset)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppColors.backgroundSubtle)
                    .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(16.dp))
                    .combinedClickable(
                        enabled = isInteractive,
                        onLongClick = onAssetLongClick,
                        onClick = onAssetClick,
                    )
            ) {
                // The accessibility description is the raw text, untrimmed and possibly null.
                RemoteRasterImage(
                    url = assetUrl,
                    contentDescription = text,
                    modifier = Modifier.fillMaxSize()
                )
                // Video assets get a white play icon centred over the image.
                if (asset.isCommentVideoAsset()) {
                    CatnipIcon(
                        type = TabIconType.PlayFill,
                        modifier = Modifier.size(24.dp),
                        tint = AppColors.white
                    )
                }
            }
        }
    }
}

/**
 * Maps the aspect bucket to a fixed frame. Wide is 168x112dp, square is 112dp and tall is
 * 112x168dp.
 */
internal fun Modifier.commentAssetSize(asset: UserAsset): Modifier =
    when (asset.commentAssetAspectBucket()) {
        CommentAssetAspectBucket.Wide -> size(width = 168.dp, height = 112.dp)
        CommentAssetAspectBucket.Square -> size(112.dp)
        CommentAssetAspectBucket.Tall -> size(width = 112.dp, height = 168.dp)
    }

/**
 * Picks the bucket whose ratio (2:3, 3:2 or 1:1) is closest to width/height. Missing or
 * non-positive dimensions give Tall. Example: 1920x1080 gives about 1.78, with distances 1.11,
 * 0.28 and 0.78, so the result is Wide.
 */
internal fun UserAsset.commentAssetAspectBucket(): CommentAssetAspectBucket {
    val width = coverWidth ?: 0
    val height = coverHeight ?: 0
    if (width <= 0 || height <= 0) return CommentAssetAspectBucket.Tall

    val aspectRatio = width.toFloat() / height.toFloat()
    // minByOrNull keeps the first of equal distances, so list order breaks ties. At about 0.833,
    // Tall beats Square, and at 1.25, Wide beats Square.
    return listOf(
        CommentAssetAspectBucket.Tall to 2f / 3f,
        CommentAssetAspectBucket.Wide to 3f / 2f,
        CommentAssetAspectBucket.Square to 1f
    ).minByOrNull { (_, target) -> kotlin.math.abs(target - aspectRatio) }
        ?.first
        ?: CommentAssetAspectBucket.Tall
}

// ─── Reply Meta ───

@Composable
internal fun CommentReplyMeta(onClick: () -> Unit) {
    // Tappable localized "Reply" label. The small padding inside the clip enlarges the touch
    // target slightly.
    val context = LocalContext.current
    Text(
        text = AppStrings.Comments.reply.get(context),
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Medium,
        color = AppColors.textSecondary,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 1.dp)
    )
}

// ─── Remix Meta ───

@Composable
internal fun CommentRemixMeta(onClick: () -> Unit) {
    // Effects icon plus localized "Remix" label. It has no clip, so the ripple is rectangular.
    val context = LocalContext.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 1.dp)
    ) {
        CatnipIcon(
            TabIconType.Effects,
            modifier = Modifier.size(12.dp),
            tint = AppColors.textSecondary
        )
        Text(
            text = AppStrings.Comments.remix.get(context),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = AppColors.textSecondary
        )
    }
}

// ─── Load More Replies Control ───

@Composable
internal fun ReplyLoadControl(
    text: String,
    isLoading: Boolean,
    isDisabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Indented to line up with reply content. While loading, the text is replaced by a spinner,
    // but the control stays clickable unless isDisabled is true.
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier = modifier
            .padding(start = 62.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(enabled = !isDisabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 5.dp)
    ) {
        if (isLoading) {
            BlackLoaderCircle(
                modifier = Modifier.size(14.dp),
                strokeWidth = 1.5.dp
            )
        } else {
            Text(
                text = text,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = AppColors.textSecondary
            )
        }
    }
}

// ─── Like Meta ───

@Composable
internal fun CommentLikeMeta(
    likeCount: Int,
    isLiked: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit
) {
    // Heart and count both use the error colour when liked. When isEnabled is false, taps are
    // ignored but the state is still shown.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(enabled = isEnabled, onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 1.dp)
    ) {
        CatnipIcon(
            TabIconType.Heart,
            modifier = Modifier.size(14.dp),
            selected = isLiked,
            tint = if (isLiked) AppColors.semanticError else AppColors.textSecondary
        )
        Text(
            text = likeCount.toString(),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = if (isLiked) AppColors.semanticError else AppColors.textSecondary
        )
    }
}

// ─── Meta Text ───

@Composable
internal fun CommentMeta(text: String) {
    // Plain secondary-colour label text with no click handling.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Medium,
        color = AppColors.textSecondary
    )
}

// ─── Timestamp Formatting ───

internal fun Long.formatCommentTimestamp(context: Context, nowMs: Long = System.currentTimeMillis()): String {
    // Future timestamps clamp to zero and read as "now". Integer division rounds down, so
    // 5,400,000 ms is 5,400 s and shows as 1 hour. nowMs can be passed to fix the reference time.
    val elapsed = (nowMs - this).coerceAtLeast(0)
    val seconds = elapsed / 1000
    return when {
        seconds < 60 -> AppStrings.Notifications.now.get(context)
        // From 60 to 3,599 seconds shows whole minutes, so 119 s reads as 1 minute.
        seconds < 3600 -> AppStrings.Notifications.minutesAgo.get(context, seconds / 60)
        // Below one day shows whole hours. From 86,400 seconds on, it shows whole days with no
        // upper unit.
        seconds < 86400 -> AppStrings.Notifications.hoursAgo.get(context, seconds / 3600)
        else -> AppStrings.Notifications.daysAgo.get(context, seconds / 86400)
    }
}
