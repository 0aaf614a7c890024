/*
 * Looks up the item at the index the lazy list passes in, flags it as processing when its user id
 * is in the given set, and hands the card callbacks already bound to that item.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvinia.nexus.users.domain.model.FollowUser

// Renders one recommended user of the discover list.
class DiscoverPeopleViewItemsDefault4(
    private val items: List<FollowUser>,
    private val processingUserIds: Set<String>,
    private val onUserSelected: (String) -> Unit,
    private val onToggleFollow: (FollowUser) -> Unit
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Membership is checked by user id, so all rows for the same user show as processing
        // together.
        val isProcessing = processingUserIds.contains(item.userId)
        RecommendedUserCard(
            item,
            isProcessing,
            { onUserSelected(item.userId) },
            { onToggleFollow(item) }
        )
    }
}
