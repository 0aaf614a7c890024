/*
 * Wraps the other-user profile grid's inputs in an object that can be passed wherever a
 * LazyGridScope function is expected. Calling it hands every captured value, plus the scope it
 * receives, to otherUserProfileGridContent, which adds the grid items.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridScope

/**
 * Holds the lambda passed to [LazyVerticalGrid]'s `content` slot.
 */
class OtherUserProfileGridContent(
    private val isLoading: Boolean,
    private val items: List<SnapshotFeedUi>,
    private val isLikesTab: Boolean,
    private val error: Boolean,
    private val retryPagination: () -> Unit,
    private val lastItemIsEmptyState: Boolean,
    private val context: Context,
    private val onTileClick: () -> Unit,
    private val onFindVibeClick: (Int, SnapshotFeedUi) -> Unit,
) : (LazyGridScope) -> Unit {
    /**
     * Each call rebuilds the content from values fixed at construction, so changed loading, error
     * or item data needs a new instance.
     */
    override fun invoke(scope: LazyGridScope) {
        otherUserProfileGridContent(
            isLoading = isLoading,
            items = items,
            isLikesTab = isLikesTab,
            error = error,
            retryPagination = retryPagination,
            lastItemIsEmptyState = lastItemIsEmptyState,
            context = context,
            onTileClick = onTileClick,
            onFindVibeClick = onFindVibeClick,
            scope = scope,
        )
    }
}
