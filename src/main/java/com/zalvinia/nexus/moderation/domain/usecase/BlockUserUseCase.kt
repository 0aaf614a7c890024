/*
 * Exposes blocking as an invokable object that forwards the target id unchanged to the repository
 * and returns its result as is.
 */
package com.zalvinia.nexus.moderation.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository

class BlockUserUseCase(
    private val repository: ModerationRepository,
) {
    suspend operator fun invoke(targetUserId: String): AppResult<Unit> =
        repository.blockUser(targetUserId)
}
