/*
 * Signs in with an ID token and its raw nonce by forwarding both, in that order, to
 * AccountRepository.signInWithGoogle and returning its AppResult.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.User
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class SignInWithGoogleUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(idToken: String, rawNonce: String): AppResult<User> {
        return repository.signInWithGoogle(idToken, rawNonce)
    }
}
