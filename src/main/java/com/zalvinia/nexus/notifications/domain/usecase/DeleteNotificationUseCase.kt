/*
 * Deletes one notification by id through the repository and returns its AppResult unchanged.
 */
package com.zalvinia.nexus.notifications.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository

class DeleteNotificationUseCase(
    private val repository: NotificationRepository,
) {
    suspend operator fun invoke(id: String): AppResult<Unit> =
        repository.deleteMsg(id)
}
