package com.zalvinia.nexus

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.serialization.decodeArguments
import com.zalvinia.nexus.moderation.domain.model.ReportTarget

/**
 * Opens the report screen for the game, user or comment identified by the route's kind and id.
 */
class ReportRouteContent(
    private val nav: NavHostController,
    private val overlayModifier: Modifier,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val args = entry.arguments ?: Bundle()
        val typeMap = entry.destination.arguments.mapValues { it.value.type }
        val route = NavReport.serializer().decodeArguments(args, typeMap)
        // The kind is matched against the route values ("game", "user", "comment"). Any other
        // kind, including misspellings or different casing, is treated as a game.
        val target =
            ReportTarget(
                kind = ReportTarget.Kind.entries.firstOrNull { it.routeValue == route.kind } ?: ReportTarget.Kind.Game,
                id = route.id,
            )
        // Remembered per controller so that the same callback instance survives recomposition.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        ReportRoute(
            target = target,
            onBack = onBack,
            modifier = overlayModifier,
        )
    }
}
