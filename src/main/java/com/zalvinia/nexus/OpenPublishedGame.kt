package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController

/**
 * Opens a game by id as [loadPublishedGame] does: a published game in the details pager, any other
 * in the result screen, a toast when it cannot be loaded. The caller keeps its own loading flag.
 */
internal suspend fun openPublishedGame(
    context: Context,
    gameId: String,
    nav: NavHostController,
    argStore: OverlayArgStore,
) {
    loadPublishedGame(context, gameId, mutableStateOf(true), nav, argStore)
}
