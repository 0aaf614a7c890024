/*
 * Delegates sign-out to AccountRepository.signOut and returns its AppResult, so callers can see
 * when sign-out fails.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class SignOutUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(): AppResult<Unit> {
        return repository.signOut()
    }
}
