/*
 * Fetches one page of recommended memes by passing page and limit unchanged to the repository.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class GetRecommendedMemesUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(page: Int, limit: Int) =
        repository.getRecommendedMemes(page, limit)
}
