/*
 * Shows the follow list overlay. The entry's arguments decode into NavFollowList, and its token
 * looks up a FollowListTarget in OverlayArgStore. FollowListRoute receives that target with back,
 * profile and empty-state callbacks that drive the NavHostController.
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
import com.zalvinia.nexus.home.domain.HomeTab

/** Followers / Following list. */
class FollowListRouteContent(
    private val store: OverlayArgStore,
    private val currentUserId: String,
    private val nav: NavHostController,
    private val onTabSelected: (HomeTab) -> Unit,
    private val overlayModifier: Modifier,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val args = entry.arguments ?: Bundle()
        val typeMap = entry.destination.arguments.mapValues { it.value.type }
        val route = NavFollowList.serializer().decodeArguments(args, typeMap)
        // With no target stored for the token, this entry renders nothing.
        val target = store.get(route.token) as FollowListTarget? ?: return
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        val onProfile = remember(nav) { { it: String -> toProfile(nav, it); Unit } }
        // Also keyed on onTabSelected, so a new tab callback rebuilds this lambda.
        val onHome = remember(nav, onTabSelected) {
            {
                // Pops back to the home destination but keeps it on the stack, then switches it to
                // the Home tab.
                nav.popBackStack(route = NavHome, inclusive = false)
                onTabSelected(HomeTab.Home)
                Unit
            }
        }
        FollowListRoute(
            target = target,
            currentUserId = currentUserId,
            onBack = onBack,
            onUserSelected = onProfile,
            onEmptyAction = onHome,
            modifier = overlayModifier,
        )
    }
}
