/*
 * Fetches one page of the user's own memes by forwarding page and limit to the repository.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class GetMyMemesUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(page: Int, limit: Int) =
        repository.getMyMemes(page, limit)
}
