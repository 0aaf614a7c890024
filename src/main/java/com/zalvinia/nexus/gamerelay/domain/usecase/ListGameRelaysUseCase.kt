/*
 * Passes all five paging and filter arguments, including a null anchorRelayId, straight through to
 * GameRelayRepository.list.
 */
package com.zalvinia.nexus.gamerelay.domain.usecase

import com.zalvinia.nexus.gamerelay.domain.repository.GameRelayRepository

class ListGameRelaysUseCase(private val repository: GameRelayRepository) {
    suspend operator fun invoke(gameId: String, anchorRelayId: String?, type: String, page: Int, limit: Int) =
        repository.list(gameId, anchorRelayId, type, page, limit)
}
