/*
 * Starts email sign-up by forwarding the email, password and display name to the repository; the
 * result is Unit, so no User is returned here.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class SignUpWithEmailUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(
        email: String,
        password: String,
        displayName: String,
    ): AppResult<Unit> {
        return repository.signUpWithEmail(email, password, displayName)
    }
}
