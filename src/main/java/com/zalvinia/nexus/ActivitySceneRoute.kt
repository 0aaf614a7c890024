/*
 * Hosts one notification scene on its own page. It creates a notification view model for the scene
 * and points it at that scene once. Its UI state feeds the shared ActivityNotificationList, shown
 * under a nav bar titled after the matching ActivityStatKind.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * One scene of the Activity tab (likes, comments or followers) as its own page. Opening a row
 * marks it read and opens the profile of the user who acted.
 */
@Composable
fun ActivitySceneRoute(
    scene: MsgScene,
    onBack: () -> Unit,
    onProfile: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on scene, so a different scene gets a new view model instead of reusing one loaded for
    // another scene. This is a separately created view model, not the shared one the tab uses.
    val viewModel = remember(scene) { AppRuntimeGraph.createNotificationViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model, so each new view model receives selectScene once rather than on
    // every recomposition.
    LaunchedEffect(viewModel) { viewModel.selectScene(scene) }
    // Finds the stat kind whose scene matches; a scene with no matching kind leaves the title
    // null.
    val title = ActivityStatKind.entries.firstOrNull { it.scene == scene }?.title?.get(context)
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        CatnipNavBar(title = title, onBack = onBack)
        // A selected row marks the item read, then always goes to the actor's profile, never to a
        // game. A missing or blank actor id marks the item read without navigating. Passing null
        // for onFindYourVibe means no button text is supplied to the empty state.
        ActivityNotificationList(
            state = state,
            onRefresh = { viewModel.refresh() },
            onLoadMore = { viewModel.loadMore() },
            onDelete = { viewModel.deleteNotification(it) },
            onSelected = { item ->
                viewModel.markRead(item)
                item.actor?.id?.takeIf { it.isNotBlank() }?.let(onProfile)
            },
            onFindYourVibe = null,
            modifier = Modifier.weight(1f),
        )
    }
}
