/*
 * Asks the repository to issue an account deletion code, takes no input, and returns the
 * repository's AppResult unchanged.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class RequestAccountDeleteCodeUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(): AppResult<Unit> {
        return repository.requestAccountDeleteCode()
    }
}
