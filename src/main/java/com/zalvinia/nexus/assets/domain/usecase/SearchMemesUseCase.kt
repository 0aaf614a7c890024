/*
 * Searches memes by text, passing content, the optional cursor, page and limit unchanged to the
 * repository.
 */
package com.zalvinia.nexus.assets.domain.usecase

import com.zalvinia.nexus.assets.domain.repository.AssetsRepository

class SearchMemesUseCase(private val repository: AssetsRepository) {
    suspend operator fun invoke(content: String, cursor: Int?, page: Int, limit: Int) =
        repository.searchMemes(content, cursor, page, limit)
}
