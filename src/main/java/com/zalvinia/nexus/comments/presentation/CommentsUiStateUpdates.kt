/*
 * Pure update functions for the comments screen state: each takes a CommentsUiState and returns a
 * changed copy. Root comments live in comments, and loaded reply threads live in replyStates,
 * keyed by parent comment id. items is the flat row list the screen draws, built from both by
 * toListItems. Only applyCommentPage and refreshItems rebuild items, so after the other updates a
 * caller must call refreshItems before the rows change. Comments match by server id or by a shared
 * local id, which is how a server copy replaces its optimistic local one.
 */
package com.zalvinia.nexus.comments.presentation

import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.model.CommentContent
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import kotlin.math.max

internal const val CommentPageLimit = 20
internal const val ReplyPageLimit = 10

/**
 * Rebuilds the rows from the current comments and threads; needed after any update here that
 * leaves items alone.
 */
internal fun CommentsUiState.refreshItems(): CommentsUiState =
    copy(items = comments.toListItems(replyStates))

internal fun CommentsUiState.applyCommentPage(
    page: CommentPaginationList,
    isRefresh: Boolean,
): CommentsUiState {
    // A refresh replaces the list, reply threads and authors; a later page merges into what is
    // already loaded.
    val reconciledComments = if (isRefresh) {
        page.list
    } else {
        mergeComments(comments, page.list)
    }
    val nextReplyStates = if (isRefresh) {
        reconciledComments.initialRepliesState()
    } else {
        // Map plus lets the right side win, so a thread already loaded under a parent keeps its
        // replies instead of being reset to the new page's single preview reply.
        page.list.initialRepliesState() + replyStates
    }
    val nextAuthors = if (isRefresh) {
        page.authors.orEmpty()
    } else {
        // On a key clash the authors from the new page take precedence over the existing entries.
        authors + page.authors.orEmpty()
    }
    // Cursor, hasMore and total always come from the newest page, even when it merges into older
    // data.
    return copy(
        comments = reconciledComments,
        items = reconciledComments.toListItems(nextReplyStates),
        replyStates = nextReplyStates,
        authors = nextAuthors,
        nextCursor = page.nextCursor,
        hasMore = page.hasMore,
        total = page.total,
    )
}

internal fun CommentsUiState.applyAddCommentResponse(
    response: CommentAddResponse,
): CommentsUiState {
    // The insert runs first, so the count below is compared with a list that already holds the new
    // comment.
    val inserted = insertOrReplaceComment(response.comment)
    val responseCommentsCount = response.gameChange.commentsCount
    return if (responseCommentsCount == null) {
        inserted
    } else {
        // The server count wins unless fewer comments are known than are already loaded, e.g. a
        // count of 5 with 7 loaded gives 7.
        inserted.copy(total = max(responseCommentsCount, inserted.comments.size))
    }
}

internal fun CommentsUiState.insertOrReplaceComment(comment: Comment): CommentsUiState {
    // A root comment needs level at most 1 and no reply or parent id; anything else goes down the
    // reply path.
    val isRootComment =
        comment.level <= 1 &&
            comment.replyToCommentId == null &&
            comment.parentCommentId == null
    if (isRootComment) {
        val existingIndex = comments.indexOfFirst {
            it.isSameComment(comment)
        }
        val nextComments = if (existingIndex >= 0) {
            // A match found by isSameComment is replaced where it stands, so an optimistic local
            // comment keeps its row when the server copy arrives.
            comments.toMutableList().also { it[existingIndex] = comment }
        } else {
            // New root comments are prepended, so a freshly posted comment shows at the top of the
            // list.
            listOf(comment) + comments
        }
        // A replaced comment keeps total. A new one adds one but never goes below the loaded
        // count: total 0 with 3 loaded gives 4 once the fourth is prepended.
        return copy(
            comments = nextComments,
            total = if (existingIndex >= 0) total else max(total + 1, nextComments.size),
        )
    }

    // The first loaded reply that matches is replaced in place and the function returns at once,
    // so a reply is updated in only one thread.
    replyStates.forEach { (parentId, repliesState) ->
        val replyIndex = repliesState.loadedReplies.indexOfFirst { it.isSameComment(comment) }
        if (replyIndex >= 0) {
            val nextReplies = repliesState.loadedReplies.toMutableList()
            nextReplies[replyIndex] = comment
            return copy(
                replyStates = replyStates + (
                    parentId to repliesState.copy(loadedReplies = nextReplies)
                ),
            )
        }
    }

    // Not among the loaded replies: insertReplyComment adds it to its thread, starting one if
    // needed, or drops it when it names no parent.
    return insertReplyComment(comment)
}

/**
 * Sets the server's like count and flag on every loaded copy of the comment, root or reply,
 * matching by commentId only; the count replaces the old value rather than adding to it.
 */
internal fun CommentsUiState.applyCommentLike(
    commentId: String,
    likesCount: Int,
    isLiked: Boolean,
): CommentsUiState {
    val nextComments = comments.map { comment ->
        if (comment.commentId == commentId) {
            comment.copy(likesCount = likesCount, isLiked = isLiked)
        } else {
            comment
        }
    }
    val nextReplyStates = replyStates.mapValues { (_, repliesState) ->
        repliesState.copy(
            loadedReplies = repliesState.loadedReplies.map { reply ->
                if (reply.commentId == commentId) {
                    reply.copy(likesCount = likesCount, isLiked = isLiked)
                } else {
                    reply
                }
            },
        )
    }
    return copy(comments = nextComments, replyStates = nextReplyStates)
}

/**
 * Searches the roots first, then each thread's loaded replies lazily, and stops at the first
 * match; a comment that is not loaded gives null.
 */
internal fun CommentsUiState.findComment(commentId: String): Comment? =
    comments.firstOrNull { it.commentId == commentId }
        ?: replyStates.values.asSequence()
            .flatMap { it.loadedReplies.asSequence() }
            .firstOrNull { it.commentId == commentId }

/**
 * Only comments with a preview reply get a thread, seeded with that single reply; the before and
 * after counts drive the load-previous and load-more rows.
 */
private fun List<Comment>.initialRepliesState(): Map<String, CommentRepliesState> =
    mapNotNull { comment ->
        val previewReply = comment.previewReply ?: return@mapNotNull null
        // Missing counts read as 0: a comment with 2 replies before its preview and none after
        // gets hasPrevious true and hasNext false.
        val previousCount = comment.previewReplyBeforeCount ?: 0
        val nextCount = comment.previewReplyAfterCount ?: 0
        // The anchor is the comment's own anchorCommentId, or the preview reply's id when none is
        // set.
        comment.commentId to CommentRepliesState(
            parentId = comment.commentId,
            anchorReplyId = comment.anchorCommentId ?: previewReply.commentId,
            hasPrevious = previousCount > 0,
            hasNext = nextCount > 0,
            loadedReplies = listOf(previewReply),
            previousCount = previousCount,
            nextCount = nextCount,
        )
    }.toMap()

/**
 * Flattens in display order: for each root, its own row, then a load-previous row, its loaded
 * replies, and a load-more row.
 */
private fun List<Comment>.toListItems(
    replyStates: Map<String, CommentRepliesState>,
): List<CommentListItemUi> =
    buildList {
        this@toListItems.forEach { comment ->
            add(CommentListItemUi.CommentItem(comment))
            // A root with no thread adds only its own row.
            val repliesState = replyStates[comment.commentId] ?: return@forEach
            // The row stays while loading even after hasPrevious turns false, so the spinner is
            // not dropped mid-request.
            if (repliesState.hasPrevious || repliesState.isLoadingPrevious) {
                add(
                    CommentListItemUi.LoadPreviousReplies(
                        parentCommentId = comment.commentId,
                        count = repliesState.previousCount,
                        isLoading = repliesState.isLoadingPrevious,
                    ),
                )
            }
            repliesState.loadedReplies.forEach { reply ->
                add(
                    CommentListItemUi.ReplyItem(
                        comment = reply,
                        parentCommentId = comment.commentId,
                    ),
                )
            }
            // Same rule as the load-previous row: the row stays while more replies load, so its
            // spinner is not dropped mid-request.
            if (repliesState.hasNext || repliesState.isLoadingNext) {
                add(
                    CommentListItemUi.LoadMoreReplies(
                        parentCommentId = comment.commentId,
                        count = repliesState.nextCount,
                        isLoading = repliesState.isLoadingNext,
                    ),
                )
            }
        }
    }

private fun CommentsUiState.insertReplyComment(reply: Comment): CommentsUiState {
    // A reply with neither parentCommentId nor replyToCommentId has no thread to join, so the
    // state is returned unchanged.
    val parentCommentId = reply.parentCommentId ?: reply.replyToCommentId ?: return this
    // With no thread yet for this parent, an empty one is started with no previous or next
    // replies, anchored at the reply's anchor or at the reply itself.
    val currentReplyState = replyStates[parentCommentId] ?: CommentRepliesState(
        parentId = parentCommentId,
        anchorReplyId = reply.anchorCommentId ?: reply.commentId,
        hasPrevious = false,
        hasNext = false,
        loadedReplies = emptyList(),
        previousCount = 0,
        nextCount = 0,
    )
    val replyExisted = currentReplyState.loadedReplies.any { it.isSameComment(reply) }
    // Ordering example: with loaded replies a, b, c, a reply answering b goes to index 2, giving
    // a, b, new, c. A reply answering the parent itself, or a reply that is not loaded, goes to
    // the end.
    val nextReplyState = if (replyExisted) {
        currentReplyState.copy(
            loadedReplies = currentReplyState.loadedReplies.map { existing ->
                if (existing.isSameComment(reply)) reply else existing
            },
        )
    } else {
        // Place the reply right after the reply it answers, otherwise at the end.
        val targetIndex = reply.replyToCommentId
            ?.takeIf { it != parentCommentId }
            ?.let { replyToCommentId ->
                currentReplyState.loadedReplies.indexOfFirst { it.commentId == replyToCommentId }
                    .takeIf { it >= 0 }
                    ?.plus(1)
            }
            ?: currentReplyState.loadedReplies.size
        currentReplyState.copy(
            loadedReplies = currentReplyState.loadedReplies.toMutableList().apply {
                // coerceIn keeps the index within 0..size, so an out-of-range target still inserts
                // instead of throwing.
                add(targetIndex.coerceIn(0, size), reply)
            },
        )
    }
    // The parent's repliesCount is bumped only for a genuinely new reply; replacing an existing
    // one leaves the count alone.
    val nextComments = if (replyExisted) {
        comments
    } else {
        comments.map { comment ->
            if (comment.commentId == parentCommentId) {
                // A new reply adds one to its parent's repliesCount; if the parent is not among
                // the loaded roots, no count changes.
                comment.copy(repliesCount = comment.repliesCount + 1)
            } else {
                comment
            }
        }
    }
    // The thread is stored back under the parent id, so a newly started thread is kept as well.
    return copy(
        comments = nextComments,
        replyStates = replyStates + (parentCommentId to nextReplyState),
    )
}

private fun mergeComments(
    existing: List<Comment>,
    incoming: List<Comment>,
): List<Comment> {
    // The existing list is copied, so neither input list is changed.
    val merged = existing.toMutableList()
    // Incoming comments replace matches in place, keeping their position, while unmatched ones are
    // appended; this quadratic scan is fine at page sizes of 20.
    incoming.forEach { comment ->
        val existingIndex = merged.indexOfFirst { it.isSameComment(comment) }
        if (existingIndex >= 0) {
            merged[existingIndex] = comment
        } else {
            merged.add(comment)
        }
    }
    return merged
}

/**
 * Two comments match by server id, or by a non-blank local id shared by both; this lets a server
 * response replace the optimistic copy that used the local id as its commentId.
 */
private fun Comment.isSameComment(other: Comment): Boolean {
    // Equal server ids match at once, without looking at local ids.
    if (commentId == other.commentId) return true
    // Blank local ids are dropped so that two comments with empty local ids are never treated as
    // the same.
    val localId = localCommentId?.takeIf { it.isNotBlank() }
    val otherLocalId = other.localCommentId?.takeIf { it.isNotBlank() }
    return localId != null && otherLocalId != null && localId == otherLocalId
}

internal fun CommentsUiState.removeComment(commentId: String): CommentsUiState {
    // Removing a root comment drops its whole thread and clears any reply target aimed at it or at
    // its replies.
    val parentToRemove = comments.any { it.commentId == commentId }
    val nextReplyTarget = replyTarget?.takeIf {
        it.commentId != commentId && it.parentCommentId != commentId
    }
    // For a root, total drops by one but not below the loaded count: total 10 with 4 loaded gives
    // 9, while total 3 with 5 loaded gives 4.
    if (parentToRemove) {
        val updatedComments = comments.filterNot { it.commentId == commentId }
        return copy(
            replyTarget = nextReplyTarget,
            comments = updatedComments,
            replyStates = replyStates - commentId,
            total = max(total - 1, updatedComments.size),
        )
    }
    // Otherwise the comment is searched for among the replies, and the number removed from each
    // thread is tallied so the parent's count can follow.
    val removedCountByParent = mutableMapOf<String, Int>()
    // The trailing minus also drops any thread keyed by the removed id; total is left unchanged
    // when a reply is removed.
    val updatedReplyStates = replyStates.mapValues { (parentId, repliesState) ->
        val removedReplies = repliesState.loadedReplies.filterNot {
            // Replies whose parent is the removed comment are dropped along with it.
            it.commentId == commentId || it.parentCommentId == commentId
        }
        val removedCount = repliesState.loadedReplies.size - removedReplies.size
        if (removedCount > 0) {
            removedCountByParent[parentId] = removedCount
        }
        repliesState.copy(loadedReplies = removedReplies)
    } - commentId
    // For example, removing one reply from a thread lowers its parent's repliesCount from 5 to 4.
    val updatedComments = comments.map { comment ->
        val removedCount = removedCountByParent[comment.commentId] ?: return@map comment
        // The parent's repliesCount is lowered by the number removed, clamped at zero.
        comment.copy(repliesCount = max(comment.repliesCount - removedCount, 0))
    }
    return copy(
        replyTarget = nextReplyTarget,
        comments = updatedComments,
        replyStates = updatedReplyStates,
    )
}

/**
 * The local id doubles as the commentId until the server response replaces it through
 * isSameComment.
 */
internal fun makeLocalTextComment(
    gameId: String,
    localCommentId: String,
    text: String,
    assetIds: List<String>,
    currentUserId: String,
    replyTarget: CommentReplyTarget?,
): Comment =
    Comment(
        commentId = localCommentId,
        localCommentId = localCommentId,
        gameId = gameId,
        replyToCommentId = replyTarget?.commentId,
        parentCommentId = replyTarget?.parentCommentId,
        replyToUserId = replyTarget?.userId,
        level = if (replyTarget == null) 1 else 2,
        createdBy = currentUserId,
        createdAtTs = System.currentTimeMillis(),
        content = CommentContent(
            text = text.takeIf { it.isNotEmpty() },
            assetsIds = assetIds.takeIf { it.isNotEmpty() },
            assets = null,
        ),
        likesCount = 0,
        isLiked = false,
        repliesCount = 0,
        previewReplyBeforeCount = null,
        previewReplyAfterCount = null,
        previewReply = null,
        anchorCommentId = null,
        localState = CommentLocalState.Posting,
    )
