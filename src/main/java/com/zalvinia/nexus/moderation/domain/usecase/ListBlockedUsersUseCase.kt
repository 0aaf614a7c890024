/*
 * Returns the repository's blocked-user list unchanged, exposed as an invokable use case that
 * takes no arguments.
 */
package com.zalvinia.nexus.moderation.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository

class ListBlockedUsersUseCase(
    private val repository: ModerationRepository,
) {
    suspend operator fun invoke(): AppResult<List<BlockedUser>> =
        repository.listBlockedUsers()
}
