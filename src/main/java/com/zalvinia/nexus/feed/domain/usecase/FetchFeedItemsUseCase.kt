/*
 * Forwards page and limit unchanged to FeedRepository.fetchFeedItems and returns its AppResult as
 * is, with no range checks of its own.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedItemPage
import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class FetchFeedItemsUseCase(
    private val repository: FeedRepository,
) {
    suspend operator fun invoke(page: Int, limit: Int): AppResult<FeedItemPage> {
        return repository.fetchFeedItems(page, limit)
    }
}
