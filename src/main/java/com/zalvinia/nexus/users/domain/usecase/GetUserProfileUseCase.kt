/*
 * Loads a profile by userId through the repository; the return type is whatever that call yields.
 */
package com.zalvinia.nexus.users.domain.usecase

import com.zalvinia.nexus.users.domain.repository.UserRepository

class GetUserProfileUseCase(private val repository: UserRepository) {
    suspend operator fun invoke(userId: String) = repository.getUserProfile(userId)
}
