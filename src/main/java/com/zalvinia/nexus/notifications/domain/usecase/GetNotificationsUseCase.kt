/*
 * Loads one page of notifications through the repository, passing page and limit on unchecked. A
 * caller that gives no scene gets MsgScene.All, which lists every notification.
 */
package com.zalvinia.nexus.notifications.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository
import com.zalvinia.nexus.users.domain.model.Page

class GetNotificationsUseCase(
    private val repository: NotificationRepository,
) {
    suspend operator fun invoke(
        page: Int,
        limit: Int,
        scene: MsgScene = MsgScene.All,
    ): AppResult<Page<NotificationItem>> =
        repository.getMessages(page, limit, scene)
}
