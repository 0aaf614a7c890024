/*
 * Turns feed API calls into domain results. Each public method builds any request DTO it needs and
 * sends the call through requestData, which runs it on the IO dispatcher inside safeApiCall and
 * rejects a response whose data is null. The payload is then mapped to a domain model with
 * AppResult.map. Liking also logs the outcome and, on success, publishes the server's like state
 * on AppEventBus.
 */
package com.zalvinia.nexus.feed.data.repository

import android.util.Log
import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.GameLikeChangedEvent
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.feed.data.api.FeedApi
import com.zalvinia.nexus.feed.data.dto.CreateFeedSnapshotRequest
import com.zalvinia.nexus.feed.data.dto.FeedLikeActionRequest
import com.zalvinia.nexus.feed.data.dto.FeedSnapshotPageRequest
import com.zalvinia.nexus.feed.data.mapper.toDomain
import com.zalvinia.nexus.feed.data.mapper.toDto
import com.zalvinia.nexus.feed.domain.model.Feed
import com.zalvinia.nexus.feed.domain.model.FeedItemPage
import com.zalvinia.nexus.feed.domain.model.FeedLikeResult
import com.zalvinia.nexus.feed.domain.model.FeedSnapshotPage
import com.zalvinia.nexus.feed.domain.model.FeedStatsAck
import com.zalvinia.nexus.feed.domain.model.FeedStatsRequest
import com.zalvinia.nexus.feed.domain.repository.FeedRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class FeedRepositoryImpl(
    private val api: FeedApi,
    private val dispatchers: AppDispatchers,
) : FeedRepository {
    /**
     * Only the items list of the payload is kept, each entry mapped to Feed one by one, whereas
     * fetchFeedItems maps the whole page object.
     */
    override suspend fun getFeedList(page: Int, limit: Int): AppResult<List<Feed>> {
        return requestData {
            api.getFeedList(page = page, limit = limit)
        }.map { response ->
            response.items.map { it.toDomain() }
        }
    }

    override suspend fun fetchFeedItems(page: Int, limit: Int): AppResult<FeedItemPage> {
        return requestData {
            api.fetchFeedItems(page = page, limit = limit)
        }.map { it.toDomain() }
    }

    override suspend fun createFeedSnapshot(limit: Int): AppResult<FeedSnapshotPage> {
        return requestData {
            api.createFeedSnapshot(CreateFeedSnapshotRequest(limit = limit))
        }.map { it.toDomain() }
    }

    override suspend fun fetchFeedSnapshotPage(
        snapshotId: String,
        cursor: String
    ): AppResult<FeedSnapshotPage> {
        return requestData {
            // snapshotId selects the snapshot, while the cursor is sent in the request body as
            // FeedSnapshotPageRequest.
            api.fetchFeedSnapshotPage(
                snapshotId = snapshotId,
                request = FeedSnapshotPageRequest(cursor = cursor)
            )
        }.map { it.toDomain() }
    }

    override suspend fun reportFeedStats(request: FeedStatsRequest): AppResult<FeedStatsAck> {
        return requestData {
            api.reportFeedStats(request.toDto())
        }.map { it.toDomain() }
    }

    override suspend fun likeFeed(id: String, isLike: Boolean): AppResult<FeedLikeResult> {
        // The flag becomes the wire action, so true sends "like" and false sends "unlike".
        val action = if (isLike) "like" else "unlike"
        Log.i("FeedLikeTrace", "repo request id=$id action=$action")
        // The like request and its event are completed even if the caller is cancelled.
        return withContext(NonCancellable) {
            requestData {
                api.likeFeed(
                    id = id,
                    request = FeedLikeActionRequest(action = action)
                )
            }.map { it.toDomain() }.also { result ->
                if (result is AppResult.Success) {
                    Log.i(
                        "FeedLikeTrace",
                        "repo success requestId=$id action=$action responseFeedId=${result.value.feedId} " +
                                "responseLiked=${result.value.isLiked} responseCount=${result.value.likesCount}"
                    )
                } else if (result is AppResult.Failure) {
                    Log.i(
                        "FeedLikeTrace",
                        "repo failure requestId=$id action=$action error=${result.error.message}"
                    )
                }
                // Only a Success emits, and it carries the server's feedId, isLiked and
                // likesCount, not the requested id and flag. For example, a like answered with
                // isLiked=false and count 12 publishes false and 12. Because this runs inside
                // NonCancellable, the event still goes out after the caller is cancelled.
                if (result is AppResult.Success) {
                    AppEventBus.emitLike(
                        GameLikeChangedEvent(
                            result.value.feedId,
                            result.value.isLiked,
                            result.value.likesCount,
                        ),
                    )
                }
            }
        }
    }

    // Runs the call on the IO dispatcher and unwraps the response data, failing when it is missing.
    private suspend fun <T> requestData(
        call: suspend () -> BaseResponseDto<T>,
    ): AppResult<T> {
        // checkNotNull throws inside safeApiCall's block, so an envelope with null data is handled
        // like any other exception thrown there. The message "Response data is empty" is what the
        // logs would show.
        return safeApiCall(dispatchers.io) {
            checkNotNull(call().data) { "Response data is empty" }
        }
    }
}
