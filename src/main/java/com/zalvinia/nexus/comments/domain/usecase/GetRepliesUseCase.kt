/*
 * Forwards reply paging to CommentsRepository.getReplies. The caller holds the cursor, anchor and
 * direction and passes them on every call, because this class stores nothing between calls.
 */
package com.zalvinia.nexus.comments.domain.usecase

import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.comments.domain.repository.CommentsRepository
import com.zalvinia.nexus.core.common.AppResult

class GetRepliesUseCase(
    private val repository: CommentsRepository
) {
    suspend operator fun invoke(
        commentId: String?, anchorReplyId: String?,
        cursor: String?, limit: Int,
        direction: CommentReplyDirection?
    ): AppResult<CommentPaginationList> {
        // The order must match the repository. commentId, anchorReplyId and cursor are all
        // String?, so swapping any of them would still compile.
        return repository.getReplies(commentId, anchorReplyId,cursor, limit, direction)
    }
}
