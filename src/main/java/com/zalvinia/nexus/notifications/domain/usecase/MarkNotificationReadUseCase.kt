/*
 * Marks the given notifications read in a single repository call and returns the server's
 * MsgReadResponse wrapped in AppResult.
 */
package com.zalvinia.nexus.notifications.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgReadResponse
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository

class MarkNotificationReadUseCase(
    private val repository: NotificationRepository,
) {
    suspend operator fun invoke(messageIds: List<String>): AppResult<MsgReadResponse> =
        repository.markAsRead(messageIds)
}
