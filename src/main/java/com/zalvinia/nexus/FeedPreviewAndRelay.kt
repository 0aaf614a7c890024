/*
 * Builds the feed-preview and relay-join UI. The relay capsule shows up to three overlapping
 * avatars, a localized label and a chevron on a horizontal gradient. The loading overlay lays a
 * vertical tint over white, then shows either a cropped cover image or an animated shimmer
 * skeleton. The cover image falls back to the same skeleton while it loads or if it fails. The
 * placeholder just fills its space with the poster image.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

@Composable
fun JoinRelayCapsule(urls: List<String>) {
    val context = LocalContext.current
    // Filtering runs before take, so rejected entries don't use up the three slots: [bad, a, b, c,
    // d] yields [a, b, c].
    val relayAvatars = urls.filter { isRemoteUrl(it) }.take(3)
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.horizontalGradient(
                    listOf(
                        Color(0x80C6FF2E),
                        Color(0x33E8FF9A),
                    ),
                ),
            )
            .padding(start = 6.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar box is sized from its own list, so with no avatars the label sits right after
        // the 6dp start padding.
        JoinRelayAvatars(relayAvatars)
        Text(
            text = AppStrings.Feed.joinRelay.get(context),
            modifier = Modifier.padding(start = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = Color(0xFF6E9F00),
            fontWeight = FontWeight.Bold,
            fontStyle = FontStyle.Italic,
            maxLines = 1,
        )
        CatnipIcon(
            type = TabIconType.ChevronRight,
            modifier = Modifier
                .padding(start = 2.dp)
                .size(12.dp),
            tint = Color(0xFF6E9F00),
        )
    }
}

@Composable
fun JoinRelayAvatars(urls: List<String>) {
    // Each avatar is 24dp wide and starts 12dp right of the previous one, so width is 24 + (n - 1)
    // * 12: one avatar gives 24dp, three give 48dp. Without the empty check, zero avatars would
    // still reserve 24 - 12 = 12dp.
    val width = if (urls.isEmpty()) 0.dp else 24.dp + ((urls.size - 1) * 12).dp
    Box(
        modifier = Modifier.size(width, 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Box draws children in order, so each later avatar covers the right half of the one
        // before it.
        urls.forEachIndexed { index, url ->
            Avatar(
                imageUrl = url,
                modifier = Modifier
                    .offset(x = (index * 12).dp)
                    .size(24.dp)
                    .border(0.5.dp, AppColors.textPrimary.copy(alpha = 0.1f), CircleShape),
            )
        }
    }
}

@Composable
fun FeedPreviewPlaceholder(posterUrl: String) {
    // The image has a null content description, so it is treated as decorative.
    RemoteRasterImage(
        url = posterUrl,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
fun FeedPreviewLoadingOverlay(
    coverUrl: String?,
    modifier: Modifier = Modifier,
) {
    // The white background is drawn first and the gradient over it, so the gradient's translucent
    // colours blend with white instead of with whatever lies behind the overlay.
    Box(
        modifier = modifier
            .background(AppColors.white)
            .background(feedLoadingGradientBrush()),
        contentAlignment = Alignment.TopStart,
    ) {
        // A null or blank cover skips the image request and shows the skeleton directly.
        // matchParentSize lets the child take the overlay's size without affecting how the Box
        // measures itself.
        if (coverUrl.isNullOrBlank()) {
            FeedPreviewLoadingSkeleton(Modifier.matchParentSize())
        } else {
            FeedPreviewLoadingCover(
                coverUrl = coverUrl,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}

@Composable
fun FeedPreviewLoadingCover(
    coverUrl: String?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Only remote URLs get an image request; anything else leaves the model empty.
    val request = remember(context, coverUrl) {
        // The request is remembered per context and URL, so it is not rebuilt each time this
        // composable recomposes.
        if (coverUrl == null || !isRemoteUrl(coverUrl)) null else feedCoverImageRequest(context, coverUrl)
    }
    // The loading and error slots both show the skeleton, so the cover area stays filled with
    // shimmer until an image actually arrives.
    SubcomposeAsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
        loading = {
            FeedPreviewLoadingSkeleton(Modifier.matchParentSize())
        },
        error = {
            FeedPreviewLoadingSkeleton(Modifier.matchParentSize())
        },
    )
}

@Composable
fun FeedPreviewLoadingSkeleton(modifier: Modifier = Modifier) {
    // Each skeleton creates its own infinite transition, so separate skeletons start their sweeps
    // independently.
    val shimmerBrush = rememberFeedShimmerBrush()
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(shimmerBrush),
    )
}

@Composable
fun rememberFeedShimmerBrush(): Brush {
    val transition = rememberInfiniteTransition(label = "feedPreviewShimmer")
    // The offset moves linearly from -700 to 2000 in 1200ms, then jumps back to -700. At -700 the
    // 700px band runs from (-700,-700) to (0,0), entirely off the top-left corner.
    val shimmerOffset by transition.animateFloat(
        initialValue = -700f,
        targetValue = 2000f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "feedPreviewShimmerOffset",
    )
    // The colour list is symmetric, so the band brightens to white at its centre and fades back.
    // Outside start and end, the gradient clamps to backgroundBase2.
    return Brush.linearGradient(
        colors = listOf(
            AppColors.backgroundBase2,
            AppColors.backgroundBase,
            AppColors.white,
            AppColors.backgroundBase,
            AppColors.backgroundBase2,
        ),
        start = Offset(shimmerOffset, shimmerOffset),
        end = Offset(shimmerOffset + 700f, shimmerOffset + 700f),
    )
}

/**
 * The stops sit at 0, 30% and 100% of the height. The brush is not remembered, so each call builds
 * a new one.
 */
fun feedLoadingGradientBrush() = Brush.verticalGradient(
    colorStops = arrayOf(
        0f to Color(0x4DCCFFF2),
        0.3f to Color(0x4D93FFD7),
        1f to Color(0x0052FF49),
    ),
)
