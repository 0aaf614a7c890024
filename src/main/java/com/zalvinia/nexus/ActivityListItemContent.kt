/*
 * Renders one grid cell by index: the item is shown as a notification row inside a swipe-to-delete
 * container, and both callbacks receive that same item.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.zalvinia.nexus.notifications.domain.model.NotificationItem

internal class ActivityListItemContent(
    private val items: List<Any?>,
    private val onDeleteNotification: (NotificationItem) -> Unit,
    private val onNotificationSelected: (NotificationItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every entry at a rendered index must be a NotificationItem, or this cast throws.
        val item = items[index] as NotificationItem
        SwipeRevealDelete(
            onDelete = { onDeleteNotification(item) },
        ) {
            ActivityNotificationRow(
                item,
                onClick = { onNotificationSelected(item) },
            )
        }
    }
}
