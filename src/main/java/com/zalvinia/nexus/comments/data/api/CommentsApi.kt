/*
 * Declares the Retrofit suspend endpoints for game comments: paged comments and replies, liking,
 * adding, deleting, anchor status and recommendations. Every call wraps its payload in
 * BaseResponseDto. The leading slash on each path resolves it from the host root of the base URL.
 */
package com.zalvinia.nexus.comments.data.api

import com.zalvinia.nexus.comments.data.dto.CommentAddRequestDto
import com.zalvinia.nexus.comments.data.dto.CommentAddResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentAnchorStatusResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentDeletedResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentLikeResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentPaginationListDto
import com.zalvinia.nexus.comments.data.dto.CommentRecommendListResponseDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface CommentsApi {

    /**
     * Retrofit leaves a null cursor or anchor id out of the query string, so a first-page request
     * sends only limit.
     */
    @GET("/api/v1/games/{gameId}/comments")
    suspend fun getComments(
        @Path("gameId") gameId: String,
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
        @Query("anchor_comment_id") anchorCommentId: String?,
    ): BaseResponseDto<CommentPaginationListDto>

    /**
     * Pages the replies under one comment; anchorReplyId, cursor and direction are each omitted
     * when null.
     */
    @GET("/api/v1/comments/{commentId}/replies")
    suspend fun getReplies(
        @Path("commentId") commentId: String,
        @Query("anchor_reply_id") anchorReplyId: String?,
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
        @Query("direction") direction: String?,
    ): BaseResponseDto<CommentPaginationListDto>

    /**
     * Sends the action inside CommentLikeRequest as the JSON body.
     */
    @POST("/api/v1/comments/{commentId}/like")
    suspend fun commentLike(
        @Path("commentId") commentId: String,
        @Body request: CommentLikeRequest,
    ): BaseResponseDto<CommentLikeResponseDto>

    /**
     * Sends the new comment as the JSON body of CommentAddRequestDto.
     */
    @POST("/api/v1/games/{gameId}/comments")
    suspend fun addComment(
        @Path("gameId") gameId: String,
        @Body content: CommentAddRequestDto,
    ): BaseResponseDto<CommentAddResponseDto>

    @DELETE("/api/v1/comments/{commentId}")
    suspend fun commentDelete(
        @Path("commentId") commentId: String,
    ): BaseResponseDto<CommentDeletedResponseDto>

    /**
     * The anchor id is non-null here, so this query parameter is always sent.
     */
    @GET("/api/v1/comments/status")
    suspend fun getCommentStatus(
        @Query("anchor_comment_id") anchorCommentId: String,
    ): BaseResponseDto<CommentAnchorStatusResponseDto>

    @GET("/api/v1/games/{gameId}/comments/recommendations")
    suspend fun getCommentRecommendations(
        @Path("gameId") gameId: String
    ): BaseResponseDto<CommentRecommendListResponseDto>
}
