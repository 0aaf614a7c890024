/*
 * Fetches the list of creation ideas from the repository with no parameters, returning its
 * AppResult unchanged.
 */
package com.zalvinia.nexus.game.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.CreationIdea
import com.zalvinia.nexus.game.domain.repository.GameRepository

class GetCreationIdeasUseCase(private val repository: GameRepository) {
    suspend operator fun invoke(): AppResult<List<CreationIdea>> = repository.getCreationIdeas()
}
