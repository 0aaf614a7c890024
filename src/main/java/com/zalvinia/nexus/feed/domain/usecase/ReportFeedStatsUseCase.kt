/*
 * Hands the FeedStatsRequest unchanged to FeedRepository.reportFeedStats and returns its
 * acknowledgement wrapped in AppResult, with no validation, retry or error mapping of its own.
 */
package com.zalvinia.nexus.feed.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedStatsAck
import com.zalvinia.nexus.feed.domain.model.FeedStatsRequest
import com.zalvinia.nexus.feed.domain.repository.FeedRepository

class ReportFeedStatsUseCase(
    private val repository: FeedRepository,
) {
    suspend operator fun invoke(request: FeedStatsRequest): AppResult<FeedStatsAck> {
        return repository.reportFeedStats(request)
    }
}
