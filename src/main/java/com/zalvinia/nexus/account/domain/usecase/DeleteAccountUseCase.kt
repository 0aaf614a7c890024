/*
 * Forwards account deletion to AccountRepository.deleteAccount and returns its AppResult
 * untouched.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.repository.AccountRepository
import com.zalvinia.nexus.core.common.AppResult

class DeleteAccountUseCase(
    private val repository: AccountRepository,
) {
    suspend operator fun invoke(
        verificationCode: String? = null,
        appleAuthorizationCode: String? = null,
        reason: String? = null,
    ): AppResult<Unit> {
        // Named arguments keep the three nullable strings of the same type from being swapped;
        // each default is null, as in the repository.
        return repository.deleteAccount(
            verificationCode = verificationCode,
            appleAuthorizationCode = appleAuthorizationCode,
            reason = reason,
        )
    }
}
