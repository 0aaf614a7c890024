/*
 * Forwards an email unchanged to AccountRepository.checkEmailRegistered and returns its AppResult
 * as is, adding no validation of its own.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.EmailRegisteredResponse
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class CheckEmailRegisteredUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(email: String): AppResult<EmailRegisteredResponse> {
        return repository.checkEmailRegistered(email)
    }
}
