/*
 * Models each row of a flattened comment thread as one of four kinds, each exposing a string key
 * made of a kind prefix and its ids.
 */
package com.zalvinia.nexus.comments.presentation

import com.zalvinia.nexus.comments.domain.model.Comment

sealed interface CommentListItemUi {
    val key: String

    data class CommentItem(
        val comment: Comment
    ) : CommentListItemUi {
        override val key: String = "comment_${comment.commentId}"
    }

    data class ReplyItem(
        val comment: Comment,
        val parentCommentId: String
    ) : CommentListItemUi {
        /**
         * Including the parent id keeps this key distinct from the key of the same comment under
         * another parent.
         */
        override val key: String = "reply_${parentCommentId}_${comment.commentId}"
    }

    data class LoadPreviousReplies(
        val parentCommentId: String,
        val count: Int,
        val isLoading: Boolean
    ) : CommentListItemUi {
        /**
         * Count and loading flag are part of the key, so a change in either gives this row a new
         * key.
         */
        override val key: String = "loadPrevious_${parentCommentId}_${count}_${isLoading}"
    }

    data class LoadMoreReplies(
        val parentCommentId: String,
        val count: Int,
        val isLoading: Boolean
    ) : CommentListItemUi {
        /**
         * Its own prefix keeps it from clashing with the previous-replies row of the same parent.
         */
        override val key: String = "loadMore_${parentCommentId}_${count}_${isLoading}"
    }
}
