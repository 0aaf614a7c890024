/*
 * Delegates one page request for a game's comments to CommentsRepository.getComments. The caller
 * supplies the paging state on every call, since this class keeps none.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class GetCommentsUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(
        gameId: String?,
        cursor: String?,
        limit: Int,
        anchorCommentId: String?,
    ): AppResult<CommentPaginationList> {
        // gameId, cursor and anchorCommentId are all String?, so a swapped order would still
        // compile but would send the wrong value.
        return repository.getComments(gameId, cursor,limit,anchorCommentId)
    }
}
