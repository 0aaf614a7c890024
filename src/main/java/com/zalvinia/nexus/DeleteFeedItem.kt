package com.zalvinia.nexus

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

/**
 * Deletes the item's game; true only when the backend confirmed the delete. An item without a game
 * id, a failed result and a thrown error all give false.
 */
internal suspend fun deleteFeedItem(item: FeedHomeItemUi): Boolean {
    val gameId = item.gameId?.takeIf { it.isNotBlank() } ?: return false
    val result = runCatching { AppRuntimeGraph.deleteGameUseCase()(gameId) }.getOrNull()
    return result is AppResult.Success
}
