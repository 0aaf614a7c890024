/*
 * Returns whatever session AccountRepository.getStoredSession reports, or null when it has none;
 * no refresh is attempted here.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.repository.AccountRepository

class GetStoredAuthSessionUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(): AuthSession? {
        return repository.getStoredSession()
    }
}
