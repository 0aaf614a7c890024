/*
 * Draws three Compose widgets for the feed and home screens: placeholder artwork painted on a
 * canvas, the action bar under a feed item, and a centred placeholder for a signed-in home tab.
 * The artwork places every shape at a fraction of the canvas size, and the shapes paint in call
 * order. The action bar keeps no state of its own. It reads counts and selection from the actions
 * state and hands the game id or the whole item to caller callbacks. The tab placeholder takes its
 * icon and both texts from the given HomeTab.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.ui.theme.AppColors
import timber.log.Timber

/**
 * Fills its parent, and positions and sizes are fractions of width and height, so the picture
 * stretches with the aspect ratio. The corner radius of 28, the stroke widths and the dot radius
 * of 12 are raw pixels and do not scale. For example, on a 400 by 300 canvas the first circle has
 * radius 168 and centre (312, 54).
 */
@Composable
fun FeedPlaceholderArtwork() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Later draw calls paint over earlier ones, so the background must come first.
        drawRect(color = AppColors.backgroundBase2)

        val width = size.width
        val height = size.height

        // The centre is at 0.78 of the width and the radius is 0.42 of it, so the circle reaches
        // past the right edge (0.78 + 0.42 = 1.2).
        drawCircle(
            color = AppColors.brandSoft,
            radius = width * 0.42f,
            center = Offset(width * 0.78f, height * 0.18f),
        )
        drawCircle(
            color = Color(0xFFE5F4FF),
            radius = width * 0.36f,
            center = Offset(width * 0.08f, height * 0.72f),
        )

        // The card spans 0.12 to 0.88 of the width and 0.18 to 0.66 of the height.
        drawRoundRect(
            color = AppColors.white,
            topLeft = Offset(width * 0.12f, height * 0.18f),
            size = Size(width * 0.76f, height * 0.48f),
            cornerRadius = CornerRadius(28f, 28f),
        )
        // Redraws the same rounded rectangle as a 1.5px outline. Its topLeft, size and
        // cornerRadius must match the fill above, or the border drifts off the card.
        drawRoundRect(
            color = AppColors.strokeWeak,
            topLeft = Offset(width * 0.12f, height * 0.18f),
            size = Size(width * 0.76f, height * 0.48f),
            cornerRadius = CornerRadius(28f, 28f),
            style = Stroke(width = 1.5f),
        )

        // Two cubic segments join at (0.58, 0.44), so the line runs from (0.22, 0.56) to (0.82,
        // 0.34) of the canvas.
        val snakePath = Path().apply {
            moveTo(width * 0.22f, height * 0.56f)
            cubicTo(
                width * 0.34f,
                height * 0.38f,
                width * 0.44f,
                height * 0.7f,
                width * 0.58f,
                height * 0.44f
            )
            cubicTo(
                width * 0.66f,
                height * 0.3f,
                width * 0.76f,
                height * 0.42f,
                width * 0.82f,
                height * 0.34f
            )
        }
        // Drawn after the card, so the 18px round-capped stroke lies on top of it.
        drawPath(
            path = snakePath,
            color = AppColors.brandPrimary,
            style = Stroke(width = 18f, cap = StrokeCap.Round),
        )

        // The two dots are drawn last, so they sit above the path wherever they overlap it.
        drawCircle(
            color = AppColors.backgroundDark,
            radius = 12f,
            center = Offset(width * 0.34f, height * 0.36f)
        )
        drawCircle(
            color = AppColors.backgroundDark,
            radius = 12f,
            center = Offset(width * 0.68f, height * 0.36f)
        )
    }
}

/**
 * For ads, renders only an empty full-width background box. For other items, renders a 56dp row:
 * like, comment, video, share, then the remix pill. Every handler is attached only when
 * item.gameId is non-null. When it is null, ActionMetric and RemixPill get a null onClick, and the
 * icon boxes get no clickable modifier. A like tap does not flip the heart here; the caller must
 * update actions.like.
 */
@Composable
public fun FeedActionBar(
    item: com.zalvinia.nexus.feed.presentation.FeedHomeItemUi,
    actions: com.zalvinia.nexus.feed.presentation.FeedHomeActionsUiState,
    onCommentsRequested: (String) -> Unit,
    onRemixRequested: (com.zalvinia.nexus.feed.presentation.FeedHomeItemUi) -> Unit = {},
    onShareRequested: (com.zalvinia.nexus.feed.presentation.FeedHomeItemUi) -> Unit = {},
    onVideoRequested: (com.zalvinia.nexus.feed.presentation.FeedHomeItemUi) -> Unit = {},
    onLikeToggled: (gameId: String, nextLiked: Boolean) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is still applied, so its height and placement hold even though nothing
    // is drawn.
    if (item.isAd) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .background(AppColors.backgroundPage)
        )
        return
    }
    Column(
        modifier = modifier
            .background(AppColors.backgroundPage)
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionMetric(
                iconType = TabIconType.Heart,
                label = actions.like.countText,
                selected = actions.like.isSelected,
                onClick = item.gameId?.let { gameId ->
                    {
                        // Logs the current state, the target and the count before calling back.
                        // Both values come from the actions snapshot of this composition; for
                        // example, isSelected = true sends nextLiked = false.
                        Timber.i(
                            "FeedLikeTrace actionbar click gameId=%s currentSelected=%s target=%s count=%s",
                            gameId,
                            actions.like.isSelected,
                            !actions.like.isSelected,
                            actions.like.countText,
                        )
                        onLikeToggled(gameId, !actions.like.isSelected)
                    }
                },
                horizontalPadding = 10.dp,
            )
            ActionMetric(
                iconType = TabIconType.Comment,
                label = actions.comment.countText,
                onClick = item.gameId?.let { gameId -> { onCommentsRequested(gameId) } },
                horizontalPadding = 10.dp,
            )
            Box(
                modifier = if (item.gameId != null) {
                    Modifier.clickable { onVideoRequested(item) }
                } else {
                    Modifier
                },
                contentAlignment = Alignment.TopStart,
            ) {
                CatnipIcon(
                    type = TabIconType.Video,
                    modifier = Modifier.size(22.dp),
                )
            }
            Spacer(modifier = Modifier.width(10.dp))
            Box(
                modifier = if (item.gameId != null) {
                    Modifier.clickable { onShareRequested(item) }
                } else {
                    Modifier
                },
                contentAlignment = Alignment.TopStart,
            ) {
                CatnipIcon(
                    type = TabIconType.Share,
                    modifier = Modifier.size(22.dp),
                )
            }
            // A weight of 1f takes all the width left over, which pushes the remix pill to the
            // row's end.
            Spacer(modifier = Modifier.weight(1f))
            RemixPill(
                model = actions.remix,
                onClick = item.gameId?.let { {
                    onRemixRequested(
                        item
                    )
                } },
            )
        }
    }
}

/**
 * Padding stacks in modifier order: status-bar inset, then 24dp on every side, then another 112dp
 * at the bottom. The content is therefore centred in the space above that bottom band.
 */
@Composable
internal fun SignedInTabPlaceholder(
    tab: HomeTab,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPaddingCompat()
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .padding(bottom = 112.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is always drawn in its selected state, whatever the tab.
            CatnipIcon(
                type = tab.iconType,
                modifier = Modifier.size(32.dp),
                selected = true,
            )
            Text(
                text = tab.titleText,
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = tab.placeholderText,
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
    }
}
