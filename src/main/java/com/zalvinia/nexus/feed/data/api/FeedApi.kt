/*
 * Declares the feed endpoints as Retrofit suspend calls, each answer wrapped in BaseResponseDto.
 * Two paging styles coexist: plain page and limit queries for feeds and feed items, and a snapshot
 * flow in which later pages are fetched by snapshot id with the page request sent as a body. Stats
 * reports and like actions are posted as JSON bodies.
 */
package com.zalvinia.nexus.feed.data.api

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.feed.data.dto.CreateFeedSnapshotRequest
import com.zalvinia.nexus.feed.data.dto.FeedDto
import com.zalvinia.nexus.feed.data.dto.FeedItemPageDto
import com.zalvinia.nexus.feed.data.dto.FeedLikeActionRequest
import com.zalvinia.nexus.feed.data.dto.FeedLikeResponseDto
import com.zalvinia.nexus.feed.data.dto.FeedSnapshotPageDto
import com.zalvinia.nexus.feed.data.dto.FeedSnapshotPageRequest
import com.zalvinia.nexus.feed.data.dto.FeedStatsAckDto
import com.zalvinia.nexus.feed.data.dto.FeedStatsRequestDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Relative paths resolve against the Retrofit base URL.
 */
interface FeedApi {

    /**
     * Page and limit go into the query string unchanged; this call and fetchFeedItems differ only
     * in path and response shape.
     */
    @GET("feeds")
    suspend fun getFeedList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<BasePaginationDto<FeedDto>>

    @GET("feed/items")
    suspend fun fetchFeedItems(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<FeedItemPageDto>

    @POST("feed/snapshots")
    suspend fun createFeedSnapshot(
        @Body request: CreateFeedSnapshotRequest,
    ): BaseResponseDto<FeedSnapshotPageDto>

    /**
     * The snapshot id fills the path segment, while which page to fetch travels in the request
     * body.
     */
    @POST("feed/snapshots/{snapshotId}/page")
    suspend fun fetchFeedSnapshotPage(
        @Path("snapshotId") snapshotId: String,
        @Body request: FeedSnapshotPageRequest,
    ): BaseResponseDto<FeedSnapshotPageDto>

    @POST("feed/stats")
    suspend fun reportFeedStats(
        @Body request: FeedStatsRequestDto,
    ): BaseResponseDto<FeedStatsAckDto>

    /**
     * The id is the game id of the feed item.
     */
    @POST("feed/{id}/like")
    suspend fun likeFeed(
        @Path("id") id: String,
        @Body request: FeedLikeActionRequest,
    ): BaseResponseDto<FeedLikeResponseDto>
}
