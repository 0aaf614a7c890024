/*
 * Looks up a game by id, clears the loading flag, then shows a not-found toast, opens feed details
 * for a published game, or opens the result screen for any other status.
 */
package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings

internal suspend fun loadPublishedGame(
    context: Context,
    gid: String,
    loadingPublishedGame: MutableState<Boolean>,
    nav: NavHostController,
    argStore: OverlayArgStore,
) {
    // A thrown error and a non-success result both become null and end in the toast.
    val game = runCatching {
        (AppRuntimeGraph.getGameDetailUseCase().invoke(gid) as? AppResult.Success)?.value
    }.getOrNull()
    // Cleared before branching, so every outcome ends the loading state.
    loadingPublishedGame.value = false
    if (game == null) {
        Toast.makeText(context, AppStrings.Feed.gameNotFound.get(context), Toast.LENGTH_SHORT).show()
    } else if (game.status.wireValue == "published") {
        nav.toFeedDetails(
            sidecar = argStore,
            target = FeedDetailsTarget(
                items = listOf(game.toGameDetailsInitialItem()),
                initialIndex = 0,
            ),
        )
    } else {
        nav.toResult(argStore, game.toGameDetailsInitialItem())
    }
}
