/*
 * Draws a circular avatar. A non-blank primary URL wins, a non-blank fallback comes next, and with
 * neither only the grey disc is drawn. A helper tells fetchable web addresses apart from other
 * strings.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * A round user picture loaded from [imageUrl], or from [fallbackUrl] when there is no
 * [imageUrl]. Without a URL only the grey circle is drawn, so callers can put an initial letter
 * over it.
 */
@Composable
fun Avatar(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    fallbackUrl: String? = null,
) {
    // Clipping before the background makes both the grey fill and the cropped image circular.
    val shaped = modifier
        .clip(CircleShape)
        .background(AppColors.backgroundSecondary)
    // A blank string counts as missing, so an empty primary falls through to the fallback, and two
    // blanks draw the bare circle.
    val url = imageUrl?.takeIf { it.isNotBlank() } ?: fallbackUrl?.takeIf { it.isNotBlank() }
    if (url != null) {
        AsyncImage(
            model = url,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = shaped,
        )
    } else {
        Box(modifier = shaped)
    }
}

/** True for an http or https address, which the image loader can fetch. */
fun isRemoteUrl(url: String?): Boolean {
    // Trimming and lowercasing first means a scheme in capitals, or one after leading spaces,
    // still counts; null gives false.
    val lower = url?.trim()?.lowercase() ?: return false
    return lower.startsWith("http://") || lower.startsWith("https://")
}
