/*
 * Holds paging state for one parent's replies: the loaded slice, the cursor, flag and count for
 * each direction, and a loading flag for each direction.
 */
package com.zalvinia.nexus.comments.presentation

import com.zalvinia.nexus.comments.domain.model.Comment

data class CommentRepliesState(
    val parentId: String,
    val anchorReplyId: String?,
    val previousCursor: String? = null,
    val nextCursor: String? = null,
    val hasPrevious: Boolean,
    val hasNext: Boolean,
    val loadedReplies: List<Comment>,
    val previousCount: Int,
    val nextCount: Int,
    val isLoadingPrevious: Boolean = false,
    val isLoadingNext: Boolean = false
)
