/*
 * Renders one lazy-list row by casting the item at the given index to BlockedUser and wiring a
 * click that reports that user's id.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember

import com.zalvinia.nexus.moderation.domain.model.BlockedUser

class BlocklistItemContent(
    private val items: List<Any?>,
    private val onUserSelected: Function1<String, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val user = items[index] as BlockedUser
        // Keyed on both the callback and the user, so the click lambda is rebuilt when either one
        // changes.
        val onClick = remember(onUserSelected, user) { { onUserSelected(user.userId) } }
        BlockedUserRow(user, onClick)
    }
}
