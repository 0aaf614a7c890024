/*
 * Not a suspend function: it returns the repository's session Flow directly, leaving collection,
 * and handling of any null values it emits, to the caller.
 */
package com.zalvinia.nexus.account.domain.usecase

import com.zalvinia.nexus.account.domain.model.AuthSession
import com.zalvinia.nexus.account.domain.repository.AccountRepository
import kotlinx.coroutines.flow.Flow

class ObserveAuthSessionEventsUseCase(
    private val repository: AccountRepository,
) {
    operator fun invoke(): Flow<AuthSession?> {
        return repository.getAuthSessionEvents()
    }
}
