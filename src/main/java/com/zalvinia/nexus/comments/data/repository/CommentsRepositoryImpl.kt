package com.zalvinia.nexus.comments.data.repository

import com.zalvinia.nexus.comments.data.api.CommentLikeRequest
import com.zalvinia.nexus.comments.data.api.CommentsApi
import com.zalvinia.nexus.comments.data.mapper.toDomain
import com.zalvinia.nexus.comments.data.mapper.toDto
import com.zalvinia.nexus.comments.domain.model.CommentAddRequest
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.model.CommentAnchorStatusResponse
import com.zalvinia.nexus.comments.domain.model.CommentDeletedResponse
import com.zalvinia.nexus.comments.domain.model.CommentLikeResponse
import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.model.CommentRecommendListResponse
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall

/**
 * Each method returns the same result shape: a Success holding the domain model mapped from the
 * payload, or a Failure with the carried error. A null id or request is rejected inside the
 * request, so it comes back as a Failure too.
 */
internal class CommentsRepositoryImpl(
    private val api: CommentsApi,
    private val dispatchers: AppDispatchers
) : CommentsRepository {
    override suspend fun addComment(
        gameId: String?,
        content: CommentAddRequest?
    ): AppResult<CommentAddResponse> {
        // requireNotNull runs inside the lambda rather than before it, so a null id or request is
        // raised within requestData and not thrown to the caller.
        return when (val result = requestData {
            api.addComment(requireNotNull(gameId), requireNotNull(content).toDto())
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    /**
     * Only gameId is required; cursor and anchorCommentId go to the API as given, including null,
     * and limit is forwarded without a range check.
     */
    override suspend fun getComments(
        gameId: String?,
        cursor: String?,
        limit: Int,
        anchorCommentId: String?
    ): AppResult<CommentPaginationList> {
        // The failure branch copies message, cause and code into a new AppError, so the caller
        // sees the same error fields that requestData produced.
        return when (val result = requestData {
            api.getComments(requireNotNull(gameId), cursor, limit, anchorCommentId)
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    /**
     * Every argument but commentId may be null and is forwarded unchanged.
     */
    override suspend fun getReplies(
        commentId: String?,
        anchorReplyId: String?,
        cursor: String?,
        limit: Int,
        direction: CommentReplyDirection?
    ): AppResult<CommentPaginationList> {
        return when (val result = requestData {
            // A null direction sends a null raw value, so the endpoint receives no direction
            // rather than a default one.
            api.getReplies(requireNotNull(commentId), anchorReplyId, cursor, limit, direction?.rawValue)
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    override suspend fun commentLike(
        commentId: String?,
        isLike: Boolean
    ): AppResult<CommentLikeResponse> {
        // The boolean becomes the action string in the request body: true sends "like" and false
        // sends "unlike".
        val action = if (isLike) "like" else "unlike"
        return when (val result = requestData {
            api.commentLike(requireNotNull(commentId), CommentLikeRequest(action))
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    /**
     * The id is the only input; the mapped response comes from whatever payload the endpoint
     * returns.
     */
    override suspend fun commentDelete(
        commentId: String?
    ): AppResult<CommentDeletedResponse> {
        return when (val result = requestData {
            api.commentDelete(requireNotNull(commentId))
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    /**
     * The anchor id is required here, unlike getComments, where the anchor is optional.
     */
    override suspend fun getCommentStatus(
        anchorCommentId: String?
    ): AppResult<CommentAnchorStatusResponse> {
        return when (val result = requestData {
            api.getCommentStatus(requireNotNull(anchorCommentId))
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    /**
     * gameId is the only argument and must be non-null.
     */
    override suspend fun getCommentRecommendations(
        gameId: String?
    ): AppResult<CommentRecommendListResponse> {
        return when (val result = requestData {
            api.getCommentRecommendations(requireNotNull(gameId))
        }) {
            is AppResult.Success -> AppResult.Success(result.value.toDomain())
            is AppResult.Failure -> AppResult.Failure(
                AppError(result.error.message, result.error.cause, result.error.code)
            )
        }
    }

    // Unwraps the response payload; a missing payload fails with the server message.
    private suspend fun <T : Any> requestData(
        request: suspend () -> BaseResponseDto<T>
    ): AppResult<T> {
        // The request lambda runs inside safeApiCall, so both the API call and the null-payload
        // check below happen within the same wrapper.
        return safeApiCall(dispatchers.io) {
            val response = request()
            // error throws an IllegalStateException. For example, data null with message "x" fails
            // with "x", while data and message both null fail with "Response data is empty".
            response.data ?: error(response.message ?: "Response data is empty")
        }
    }
}
