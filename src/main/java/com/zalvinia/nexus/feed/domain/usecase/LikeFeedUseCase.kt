/*
 * Forwards the id and like flag to FeedRepository.likeFeed; the return type is inferred from that
 * call.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class LikeFeedUseCase(
    private val repository: FeedRepository
) {
    suspend operator fun invoke(id: String, isLike: Boolean) = repository.likeFeed(id, isLike)
}
