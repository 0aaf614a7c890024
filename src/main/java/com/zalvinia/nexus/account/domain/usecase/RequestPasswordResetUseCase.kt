/*
 * Starts password reset by passing the email to AccountRepository.requestPasswordReset and
 * returning its Unit AppResult unchanged.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class RequestPasswordResetUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(email: String): AppResult<Unit> {
        return repository.requestPasswordReset(email)
    }
}
