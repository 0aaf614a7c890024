/*
 * Navigation shortcuts for feed screens. The detail and result routes carry whatever
 * OverlayArgStore.put returns, not the objects themselves.
 */
package com.zalvinia.nexus

import androidx.navigation.NavHostController
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

internal fun NavHostController.toFeedDetails(sidecar: OverlayArgStore, target: FeedDetailsTarget) {
    navigate(NavFeedDetails(sidecar.put(target)))
}

internal fun NavHostController.toReportGame(gameId: String) {
    // The report kind is passed as the plain string "game"; toReportUser uses "user".
    navigate(NavReport("game", gameId))
}

internal fun NavHostController.toResult(sidecar: OverlayArgStore, ui: FeedHomeItemUi) {
    navigate(NavGameResult(sidecar.put(ui)))
}
