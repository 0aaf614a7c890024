/*
 * Builds the screen top bar from three independently aligned layers inside one fixed-height box: a
 * leading tap target, a centre slot and a trailing row. Because the layers overlap rather than
 * share a row, the centre stays centred on the whole bar and relies on padding to avoid the sides.
 * A separate small text button is sized for the trailing slot.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Top bar of a pushed screen: a back chevron (or, for a modal screen, a close cross) at the start,
 * a centred title or custom centre content, and optional trailing actions at the end.
 *
 * The bar does not pad for the status bar; callers that draw it at the top of the window add
 * that padding themselves.
 */
@Composable
fun CatnipNavBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    height: Dp = 44.dp,
    backgroundColor: Color = AppColors.backgroundPage,
    centerContent: (@Composable () -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(backgroundColor),
    ) {
        // Back wins when both callbacks are given. The icon is the chevron only when onBack is
        // present, so a close-only bar shows the cross.
        val leadingClick = onBack ?: onClose
        if (leadingClick != null) {
            // A fixed 32dp box gives the icon a larger tap target than the 24dp icon.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp)
                    .size(32.dp)
                    .clickable(onClick = leadingClick),
                contentAlignment = Alignment.Center,
            ) {
                CatnipIcon(
                    type = if (onBack != null) TabIconType.ChevronLeft else TabIconType.XMark,
                    modifier = Modifier.size(24.dp),
                )
            }
        }
        // 64dp on each side clears the leading target (16dp inset plus the 32dp box). Custom
        // content takes precedence over the title, and a null or empty title leaves the centre
        // blank.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (centerContent != null) {
                centerContent()
            } else if (!title.isNullOrEmpty()) {
                // A single line with an ellipsis keeps a long title inside the padded slot.
                Text(
                    text = title,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Without trailing actions nothing is placed at the end, and the title padding stays
        // symmetric either way.
        if (trailing != null) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = trailing,
            )
        }
    }
}

/** A plain text action for the trailing slot of [CatnipNavBar]. */
@Composable
fun CatnipNavBarTextButton(
    text: String,
    onClick: () -> Unit,
    color: Color = AppColors.textPrimary,
) {
    // Clipping before clickable rounds the press ripple; padding after clickable makes the 4dp
    // margin part of the touch area.
    Text(
        text = text,
        color = color,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 4.dp),
    )
}
