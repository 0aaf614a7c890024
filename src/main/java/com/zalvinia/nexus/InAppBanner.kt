/*
 * A process-wide StateFlow holds at most one banner. Any code can show or dismiss it through the
 * InAppBanner object, and InAppBannerHost collects the flow and animates the card in and out. show
 * replaces the current banner outright, with no queue. dismiss sets the value to null, which
 * starts the exit animation.
 */
package com.zalvinia.nexus

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** What is drawn before the banner message. */
enum class InAppBannerLeading {
    GradientLoading,
}

/** One banner: its message, its leading visual and what a tap on it does. */
data class InAppBannerData(
    val message: String,
    val leading: InAppBannerLeading,
    val onClick: (() -> Unit)? = null,
)

/** The single app-wide banner; a new [show] replaces the one on screen. */
object InAppBanner {
    private val state = MutableStateFlow<InAppBannerData?>(null)

    val current: StateFlow<InAppBannerData?> = state.asStateFlow()

    /**
     * StateFlow skips values equal to the current one. When onClick is null, showing the same
     * message and leading twice creates an equal data object, so collectors see no new emission.
     */
    fun show(message: String, leading: InAppBannerLeading, onClick: (() -> Unit)? = null) {
        state.value = InAppBannerData(message, leading, onClick)
    }

    fun dismiss() {
        state.value = null
    }
}

/** The banner card; a tap runs the banner's action and closes it. */
@Composable
internal fun InAppBannerCard(data: InAppBannerData, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(AppColors.backgroundDark)
            .clickable {
                // A tap always dismisses, including when onClick is null.
                data.onClick?.invoke()
                onDismiss()
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Adding an InAppBannerLeading value means adding a branch here.
        when (data.leading) {
            InAppBannerLeading.GradientLoading -> CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = AppColors.brandPrimary,
            )
        }
        // weight(1f) gives the message all the width left after the indicator and spacing.
        Text(
            text = data.message,
            color = AppColors.white,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Shows the current [InAppBanner] at the top of the screen, below the status bar, drawn above the
 * content beside it wherever it is placed in its box, so the banner also takes its own taps.
 */
@Composable
fun InAppBannerHost() {
    val current by InAppBanner.current.collectAsState()
    // The last banner is kept so it stays drawn while the card leaves.
    val shown = remember { arrayOfNulls<InAppBannerData>(1) }
    // shown is a plain array, not state, so writing it during composition causes no recomposition.
    // It is never reset to null.
    if (current != null) shown[0] = current
    Box(modifier = Modifier.zIndex(1f).fillMaxWidth().statusBarsPaddingCompat()) {
        // Only the null check on current drives visibility, so a new banner replacing a shown one
        // swaps content without an exit and enter.
        AnimatedVisibility(visible = current != null) {
            shown[0]?.let { InAppBannerAnimatedContent(it) }
        }
    }
}
