/*
 * Fetches the per-scene unread counts from the repository and returns its result unchanged.
 */
package com.zalvinia.nexus.notifications.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository

class GetMsgSummaryUseCase(
    private val repository: NotificationRepository,
) {
    suspend operator fun invoke(): AppResult<MsgSummary> =
        repository.getMsgSummary()
}
