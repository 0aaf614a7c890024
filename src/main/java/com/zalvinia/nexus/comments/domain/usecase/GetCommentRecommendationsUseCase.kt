/*
 * Forwards a game id to CommentsRepository.getCommentRecommendations through operator invoke. It
 * adds no caching, validation or result mapping of its own.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentRecommendListResponse
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class GetCommentRecommendationsUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(gameId: String?): AppResult<CommentRecommendListResponse> {
        return repository.getCommentRecommendations(gameId)
    }
}
