/*
 * Looks up the item at the lazy-list index, derives two flags from its user id, and passes them to
 * the cell with select and toggle callbacks bound to that item.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.presentation.FollowListUiState

// Renders one user row of the follow list; the follow action is hidden for the current user.
class FollowListItemsDefault4(
    private val items: List<FollowUser>,
    private val currentUserId: String?,
    private val state: FollowListUiState,
    private val onUserSelected: (String) -> Unit,
    private val onFollowToggled: (FollowUser) -> Unit
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // When currentUserId is null this comparison is true, so every row can follow.
        val canFollow = item.userId != currentUserId
        // Read from the UI state passed in at construction.
        val isProcessing = state.processingUserIds.contains(item.userId)
        FollowUserCell(
            item,
            canFollow,
            isProcessing,
            { onUserSelected(item.userId) },
            { onFollowToggled(item) }
        )
    }
}
