/*
 * Forwards a relay id to GameRelayRepository.detail and returns its result unchanged.
 */
package com.zalvinia.nexus.gamerelay.domain.usecase

import com.zalvinia.nexus.gamerelay.domain.repository.GameRelayRepository

class GetGameRelayDetailUseCase(private val repository: GameRelayRepository) {
    suspend operator fun invoke(relayId: String) = repository.detail(relayId)
}
