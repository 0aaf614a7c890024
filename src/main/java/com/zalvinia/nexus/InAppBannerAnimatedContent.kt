/*
 * Shows the banner card for the given data in an animated visibility scope, dismissing through
 * InAppBanner.
 */
package com.zalvinia.nexus

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun AnimatedVisibilityScope.InAppBannerAnimatedContent(data: InAppBannerData) {
    // remember keeps one dismiss lambda across recompositions, so the card gets the same callback
    // each time.
    InAppBannerCard(data = data, onDismiss = remember { { InAppBanner.dismiss() } })
}
