/*
 * Clears the red dot for one scene by passing it straight to NotificationRepository.clearRedDot,
 * with no other logic.
 */
package com.zalvinia.nexus.notifications.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository

class ClearRedDotUseCase(
    private val repository: NotificationRepository,
) {
    suspend operator fun invoke(scene: MsgScene): AppResult<Unit> =
        repository.clearRedDot(scene)
}
