package com.zalvinia.nexus.notifications.presentation

import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.model.NotificationItem

/**
 * One paged notification list for the selected scene, plus the unread counts per scene.
 */
data class NotificationUiState(
    val scene: MsgScene = MsgScene.All,
    val items: List<NotificationItem> = emptyList(),
    val summary: MsgSummary? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val error: String? = null,
)
