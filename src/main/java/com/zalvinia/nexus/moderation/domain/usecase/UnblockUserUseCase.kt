/*
 * Mirrors blocking: forwards the target id to the repository's unblockUser and returns its result
 * unchanged.
 */
package com.zalvinia.nexus.moderation.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository

class UnblockUserUseCase(
    private val repository: ModerationRepository,
) {
    suspend operator fun invoke(targetUserId: String): AppResult<Unit> =
        repository.unblockUser(targetUserId)
}
