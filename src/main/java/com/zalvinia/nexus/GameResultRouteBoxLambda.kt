/*
 * Builds the content of a BoxWithConstraints that shows the game preview, using the scope's
 * maxWidth and maxHeight to size a rounded frame with a dark background. Without the keyboard the
 * frame fills the space; with it, the frame keeps a fixed ratio at the bottom and the cover image
 * is drawn over the web preview.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import coil3.compose.AsyncImage
import com.zalvinia.nexus.ui.theme.AppColors
import kotlin.ranges.coerceAtLeast

/**
 * Preview box of the game result route. While the keyboard is visible the box shrinks to the
 * cover's aspect ratio at the bottom and the cover image is drawn over the preview.
 */
internal fun gameResultRouteBoxLambda(
    coverUrl: String?,
    imeVisible: Boolean,
    previewUrl: String?,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val hasCover = !coverUrl.isNullOrBlank()
    val modifier = if (imeVisible) {
        // width / height of the preview frame
        val aspect = if (hasCover) 0.6666667f else 0.67912775f
        // Height is the free height less 20dp, clamped at zero, or the height at which the width
        // would reach maxWidth, whichever is smaller. For example, maxHeight 500dp, maxWidth 300dp
        // and ratio 0.6666667 give min(480, 450) = 450dp.
        val height = minOf((maxHeight - 20.dp).coerceAtLeast(0.dp), maxWidth / aspect)
        // Width follows from height, so the ratio holds and the width never passes maxWidth (450dp
        // × 0.6666667 = 300dp).
        val width = aspect * height
        Modifier
            .align(Alignment.BottomCenter)
            .padding(bottom = 10.dp)
            .size(width, height)
    } else {
        // Without the keyboard the frame ignores the ratio and takes all of the constraints.
        Modifier.fillMaxSize()
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.backgroundDark),
    ) {
        // A null preview URL is passed on as an empty string.
        GamePreviewWebView(
            previewUrl.orEmpty(),
            coverUrl,
            modifier = Modifier.fillMaxSize(),
        )
        // Drawn after the web view, so it sits on top of it.
        if (imeVisible && hasCover) {
            AsyncImage(
                model = coverUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
