/*
 * Passes the limit unchanged to FeedRepository.createFeedSnapshot and returns its AppResult as is,
 * so an instance can be called like a function.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class CreateFeedSnapshotUseCase(
    private val repository: FeedRepository,
) {
    suspend operator fun invoke(limit: Int): AppResult<FeedSnapshotPage> {
        return repository.createFeedSnapshot(limit)
    }
}
