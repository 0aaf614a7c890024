package com.zalvinia.nexus

import androidx.navigation.NavHostController

internal suspend fun deleteGameAndRefresh(
    nav: NavHostController,
    onRefreshFeed: () -> Unit,
    gid: String,
) {
    // A failed delete is ignored; the screen is closed and the feed refreshed either way.
    runCatching { AppRuntimeGraph.deleteGameUseCase().invoke(gid) }
    // Pop before refreshing so the refresh reaches the feed screen, not the closed game screen.
    nav.popBackStack()
    onRefreshFeed()
}
