/*
 * Declares the feed data operations the use cases call: paged list and item fetches, snapshot
 * creation and paging, likes and stats reporting. Each one suspends and wraps its outcome in an
 * AppResult.
 */
package com.zalvinia.nexus.feed.domain.repository

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.Feed
import com.zalvinia.nexus.feed.domain.model.FeedItemPage
import com.zalvinia.nexus.feed.domain.model.FeedLikeResult
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.model.FeedStatsAck
import com.zalvinia.nexus.feed.domain.model.FeedStatsRequest

interface FeedRepository {
    suspend fun getFeedList(page: Int, limit: Int): AppResult<List<Feed>>
    suspend fun fetchFeedItems(page: Int, limit: Int): AppResult<FeedItemPage>
    /**
     * Both snapshot calls return a FeedSnapshotPage, and later pages are requested by snapshot id
     * and cursor strings.
     */
    suspend fun fetchFeedSnapshotPage(snapshotId: String, cursor: String): AppResult<FeedSnapshotPage>
    suspend fun createFeedSnapshot(limit: Int): AppResult<FeedSnapshotPage>
    suspend fun likeFeed(id: String, isLike: Boolean): AppResult<FeedLikeResult>
    suspend fun reportFeedStats(request: FeedStatsRequest): AppResult<FeedStatsAck>
}
