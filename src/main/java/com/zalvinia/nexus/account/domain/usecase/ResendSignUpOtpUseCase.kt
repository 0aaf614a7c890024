/*
 * Requests a new sign-up OTP for the email through AccountRepository.resendSignUpOtp and returns
 * its AppResult, with no retry or throttling added here.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class ResendSignUpOtpUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(email: String): AppResult<Unit> {
        return repository.resendSignUpOtp(email)
    }
}
