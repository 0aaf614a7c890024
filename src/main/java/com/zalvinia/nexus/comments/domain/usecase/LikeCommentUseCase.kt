/*
 * Forwards a like request to CommentsRepository.commentLike. It passes commentId and the isLike
 * flag through unchanged and returns the AppResult as it comes back.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentLikeResponse
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class LikeCommentUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(
        commentId: String?,
        isLike: Boolean
    ): AppResult<CommentLikeResponse> {
        return repository.commentLike(commentId,isLike)
    }
}
