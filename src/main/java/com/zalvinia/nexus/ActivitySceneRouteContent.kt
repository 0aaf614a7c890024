package com.zalvinia.nexus

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.serialization.decodeArguments
import com.zalvinia.nexus.notifications.domain.model.MsgScene

/**
 * Shows one activity scene, which is looked up by token because the scene object is not itself a
 * route argument.
 */
class ActivitySceneRouteContent(
    private val store: OverlayArgStore,
    private val nav: NavHostController,
    private val overlayModifier: Modifier,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val args = entry.arguments ?: Bundle()
        val typeMap = entry.destination.arguments.mapValues { it.value.type }
        val route = NavActivityScene.serializer().decodeArguments(args, typeMap)
        // An unknown or evicted token leaves this destination empty instead of crashing. An entry
        // of another type would make the cast throw.
        val scene = store.get(route.token) as MsgScene? ?: return
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        val onProfile =
            remember(nav) {
                { userId: String ->
                    nav.popBackStack()
                    toProfile(nav, userId)
                    Unit
                }
            }
        ActivitySceneRoute(
            scene = scene,
            onBack = onBack,
            onProfile = onProfile,
            modifier = overlayModifier,
        )
    }
}
