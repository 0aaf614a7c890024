/*
 * Forwards page and limit to FeedRepository.getFeedList; the return type is inferred from that
 * call.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class GetFeedListUseCase(
    private val repository: FeedRepository
) {
    suspend operator fun invoke(page: Int, limit: Int) = repository.getFeedList(page, limit)
}
