/*
 * Holds the comments screen as one immutable value: loaded comments and their display items, reply
 * and author lookups, recommendations, paging position and progress flags.
 */
package com.zalvinia.nexus.comments.presentation

import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.CommentRecommendResponse

/**
 * Defaults describe an idle, empty screen with no further pages; the liking and deleting id sets
 * let several comments each show a pending action at once.
 */
data class CommentsUiState(
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val likingCommentIds: Set<String> = emptySet(),
    val deletingCommentIds: Set<String> = emptySet(),
    val replyTarget: CommentReplyTarget? = null,
    val comments: List<Comment> = emptyList(),
    val items: List<CommentListItemUi> = emptyList(),
    val replyStates: Map<String, CommentRepliesState> = emptyMap(),
    val authors: Map<String, CommentAuthor> = emptyMap(),
    val recommendations: List<CommentRecommendResponse> = emptyList(),
    val isLoadingRecommendations: Boolean = false,
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    val total: Int = 0,
    val error: String? = null,
)
