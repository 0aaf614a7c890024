/*
 * Handles email and password sign-in: both strings go unchanged to AccountRepository.signIn, and
 * its AppResult carrying the User comes back as is.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class SignInUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(email: String, password: String): AppResult<User> {
        return repository.signIn(email, password)
    }
}
