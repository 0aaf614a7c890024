/*
 * Wraps CommentsRepository.addComment as an invocable object, so callers write useCase(gameId,
 * request) and get the repository's AppResult unchanged.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentAddRequest
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class AddCommentUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(
        gameId: String?,
        content: CommentAddRequest?
    ): AppResult<CommentAddResponse> {
        // Both arguments pass through as given, nulls included.
        return repository.addComment(gameId,content)
    }
}
