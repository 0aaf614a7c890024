package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

/**
 * Passes the reset ticket and new password straight to AccountRepository.confirmPasswordReset and
 * returns its AppResult unchanged; no password checks happen here.
 */
class ConfirmPasswordResetUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(resetTicket: String, newPassword: String): AppResult<Unit> {
        return repository.confirmPasswordReset(resetTicket, newPassword)
    }
}
