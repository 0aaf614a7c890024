/*
 * Renders the in-app web page for a NavWebPage entry. The URL and title are decoded straight from
 * the entry's arguments rather than from OverlayArgStore. They are wrapped in a WebPageTarget and
 * passed to WebPageScreen with a back action that pops this entry.
 */
package com.zalvinia.nexus

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.serialization.decodeArguments

/** In-app web viewer. */
class WebPageRouteContent(
    private val nav: NavHostController,
    private val overlayModifier: Modifier,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing argument bundle is replaced by an empty one before decoding.
        val args = entry.arguments ?: Bundle()
        val typeMap = entry.destination.arguments.mapValues { it.value.type }
        val route = NavWebPage.serializer().decodeArguments(args, typeMap)
        val target = WebPageTarget(url = route.url, title = route.title)
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        WebPageScreen(
            target = target,
            onBack = onBack,
            modifier = overlayModifier,
        )
    }
}
