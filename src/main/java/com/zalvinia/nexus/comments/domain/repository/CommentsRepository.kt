/*
 * Declares the suspend contract that the comment use cases call through. Each operation takes
 * nullable identifiers and returns an AppResult that wraps a response model, so a caller reads
 * success or failure from one value. The interface checks nothing itself, so what a null id does
 * is left to each implementation.
 */
package com.zalvinia.nexus.comments.domain.repository

import com.zalvinia.nexus.comments.domain.model.CommentAddRequest
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.model.CommentAnchorStatusResponse
import com.zalvinia.nexus.comments.domain.model.CommentDeletedResponse
import com.zalvinia.nexus.comments.domain.model.CommentLikeResponse
import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.model.CommentRecommendListResponse
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.core.common.AppResult

/**
 * 评论仓库接口定义
 *
 * 业务规则：
 * 1. 列表使用无限滚动模式（anchor_comment_id + cursor + limit）
 * 2. 所有方法均通过 AppResult 返回结果
 */
interface CommentsRepository {

    suspend fun addComment(
        gameId: String?,
        content: CommentAddRequest?
    ): AppResult<CommentAddResponse>

    suspend fun commentDelete(
        commentId: String?,
    ): AppResult<CommentDeletedResponse>

    suspend fun commentLike(
        commentId: String?,
        isLike: Boolean
    ): AppResult<CommentLikeResponse>

    suspend fun getCommentRecommendations(
        gameId: String?,
    ): AppResult<CommentRecommendListResponse>

    /**
     * The anchor id looked up here is the same kind of id that getComments accepts as
     * anchorCommentId.
     */
    suspend fun getCommentStatus(
        anchorCommentId: String?,
    ): AppResult<CommentAnchorStatusResponse>

    /**
     * cursor and anchorCommentId may each be null, and limit is a plain Int with no range enforced
     * at this level.
     */
    suspend fun getComments(
        gameId: String?,
        cursor: String?,
        limit: Int,
        anchorCommentId: String?,
    ): AppResult<CommentPaginationList>

    /**
     * Replies come back as the same CommentPaginationList type as top-level comments, so both page
     * through one model.
     */
    suspend fun getReplies(
        commentId: String?,
        anchorReplyId: String?,
        cursor: String?,
        limit: Int,
        direction: CommentReplyDirection?
    ): AppResult<CommentPaginationList>
}
