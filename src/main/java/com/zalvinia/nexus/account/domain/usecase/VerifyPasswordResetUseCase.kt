/*
 * Checks a password-reset OTP for an email through AccountRepository.verifyPasswordReset and
 * returns its AppResult of PasswordResetVerifyData untouched, without checking the OTP's format.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.PasswordResetVerifyData
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class VerifyPasswordResetUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(email: String, otp: String): AppResult<PasswordResetVerifyData> {
        return repository.verifyPasswordReset(email, otp)
    }
}
