/*
 * Forwards the snapshot id and cursor unchanged to FeedRepository.fetchFeedSnapshotPage and
 * returns its AppResult as is, so blank strings reach the repository.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class FetchFeedSnapshotPageUseCase(
    private val repository: FeedRepository,
) {
    suspend operator fun invoke(snapshotId: String, cursor: String): AppResult<FeedSnapshotPage> {
        return repository.fetchFeedSnapshotPage(snapshotId, cursor)
    }
}
