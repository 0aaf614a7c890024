/*
 * Thin use case that forwards gameId, title and relay type unchanged to GameRelayRepository.create
 * and returns its AppResult.
 */
package com.zalvinia.nexus.gamerelay.domain.usecase

import com.zalvinia.nexus.gamerelay.domain.model.GameRelayType
import com.zalvinia.nexus.gamerelay.domain.repository.GameRelayRepository

class CreateGameRelayUseCase(private val repository: GameRelayRepository) {
    suspend operator fun invoke(gameId: String, title: String, type: GameRelayType) = repository.create(gameId, title, type)
}
