/*
 * Passes the email and OTP to AccountRepository.verifySignUpOtp, whose AppResult carries the User
 * on success, and returns that result unchanged.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class VerifySignUpOtpUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(
        email: String,
        otp: String,
    ): AppResult<User> {
        return repository.verifySignUpOtp(email, otp)
    }
}
