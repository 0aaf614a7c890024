/*
 * Exposes comment deletion as a callable object. It forwards the nullable id to
 * CommentsRepository.commentDelete and returns that AppResult without mapping it.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentDeletedResponse
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class DeleteCommentUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(
        commentId: String?
    ): AppResult<CommentDeletedResponse> {
        return repository.commentDelete(commentId)
    }
}
