/*
 * Keeps the comment screen's state for one game in a single StateFlow and changes it from UI
 * calls: paging top-level comments, loading recommendations, posting, deleting, liking and paging
 * replies. Each action checks a guard in the current state, launches on viewModelScope, marks the
 * state busy, calls a use case, and folds the AppResult back in through update. Posting and liking
 * change the state before the request, then merge the server response or mark the change failed or
 * roll it back. Successful adds and deletes send the new total through AppEventBus, and the delete
 * event needs the game id that loadComments records.
 */
package com.zalvinia.nexus.comments.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAddRequest
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.CommentContentRequest
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.comments.domain.usecase.AddCommentUseCase
import com.zalvinia.nexus.comments.domain.usecase.DeleteCommentUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetCommentRecommendationsUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetCommentsUseCase
import com.zalvinia.nexus.comments.domain.usecase.GetRepliesUseCase
import com.zalvinia.nexus.comments.domain.usecase.LikeCommentUseCase
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.GameCommentCountChangedEvent
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommentsViewModel(
    private val addComment: AddCommentUseCase,
    private val getComments: GetCommentsUseCase,
    private val getReplies: GetRepliesUseCase,
    private val likeComment: LikeCommentUseCase,
    private val deleteCommentUseCase: DeleteCommentUseCase,
    private val getCommentRecommendations: GetCommentRecommendationsUseCase
) : ViewModel() {

    /**
     * All writes go through update, so each coroutine transforms the latest state rather than a
     * snapshot taken before its request.
     */
    private val _uiState = MutableStateFlow(CommentsUiState())
    val uiState: StateFlow<CommentsUiState> = _uiState.asStateFlow()
    /**
     * Only loadComments sets this, and deleteComment reads it, so a delete made before any
     * loadComments sends no count event.
     */
    private var currentGameId: String? = null

    fun loadComments(gameId: String, isRefresh: Boolean, anchorCommentId: String? = null) {
        currentGameId = gameId
        val current = _uiState.value
        // Skips the call while a page request is in flight. Appending also stops once the server
        // reports no more pages, but a refresh ignores hasMore so the list can restart.
        // currentGameId has already been updated even when the call is skipped here.
        if (current.isLoading) return
        if (!isRefresh && !current.hasMore) return

        // A refresh asks for the first page with a null cursor, and paging continues from the
        // cursor saved by the previous page.
        val cursor = if (isRefresh) null else _uiState.value.nextCursor
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = getComments(gameId, cursor, CommentPageLimit, anchorCommentId)) {
                is AppResult.Success -> _uiState.update {
                    // isLoading is cleared in the same update that merges the page, so observers
                    // never see the new page while loading is still set.
                    it.applyCommentPage(result.value, isRefresh).copy(isLoading = false)
                }
                is AppResult.Failure -> _uiState.update {
                    // On failure the comments already loaded stay as they are, and only the error
                    // message is set.
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun loadRecommendations(gameId: String) {
        val current = _uiState.value
        // Recommendations load at most once while the list is non-empty. An empty successful
        // result leaves the list empty, so a later call fetches again. A failure sets no error and
        // only clears the loading flag.
        if (current.isLoadingRecommendations || current.recommendations.isNotEmpty()) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingRecommendations = true) }
            when (val result = getCommentRecommendations(gameId)) {
                is AppResult.Success -> _uiState.update {
                    it.copy(
                        recommendations = result.value.list,
                        isLoadingRecommendations = false
                    )
                }
                is AppResult.Failure -> _uiState.update { it.copy(isLoadingRecommendations = false) }
            }
        }
    }

    fun addTextComment(
        gameId: String,
        text: String,
        currentUserId: String,
        currentUsername: String? = null,
        onSuccess: () -> Unit = {}
    ) {
        // No assets are attached, so text that is blank after trimming makes the internal call
        // return without posting.
        addTextCommentInternal(
            gameId = gameId,
            text = text,
            assetIds = emptyList(),
            currentUserId = currentUserId,
            currentUsername = currentUsername,
            retryComment = null,
            onSuccess = onSuccess
        )
    }

    fun retryTextComment(
        gameId: String,
        failedComment: Comment,
        currentUserId: String,
        currentUsername: String? = null,
        onSuccess: () -> Unit = {}
    ) {
        // Rebuilds the text and assets from the failed comment's content, treating a null text as
        // "" and null assets as an empty list.
        addTextCommentInternal(
            gameId = gameId,
            text = failedComment.content.text.orEmpty(),
            assetIds = failedComment.content.assetsIds.orEmpty(),
            currentUserId = currentUserId,
            currentUsername = currentUsername,
            retryComment = failedComment,
            onSuccess = onSuccess
        )
    }

    fun addAssetComment(
        gameId: String,
        assetId: String,
        text: String = "",
        currentUserId: String,
        currentUsername: String? = null,
        onSuccess: () -> Unit = {}
    ) {
        // A blank assetId is filtered out, so a blank id with blank text posts nothing.
        addTextCommentInternal(
            gameId = gameId,
            text = text,
            assetIds = listOf(assetId).filter(String::isNotBlank),
            currentUserId = currentUserId,
            currentUsername = currentUsername,
            retryComment = null,
            onSuccess = onSuccess
        )
    }

    private fun addTextCommentInternal(
        gameId: String,
        text: String,
        assetIds: List<String>,
        currentUserId: String,
        currentUsername: String?,
        retryComment: Comment?,
        onSuccess: () -> Unit
    ) {
        // For example, "  hi " is sent as "hi", and "   " with no assets returns at once. The
        // isSending check allows only one post at a time.
        val trimmed = text.trim()
        val cleanAssetIds = assetIds.filter(String::isNotBlank)
        if ((trimmed.isEmpty() && cleanAssetIds.isEmpty()) || _uiState.value.isSending) return

        // The reply target is read now, before the launch, so a change made during the request
        // does not affect this post.
        val replyTarget = _uiState.value.replyTarget
        // A retry keeps the failed comment's id so the optimistic entry is replaced instead of duplicated
        val localCommentId = retryComment?.localCommentId?.takeIf(String::isNotBlank)
            ?: retryComment?.commentId?.takeIf(String::isNotBlank)
            ?: UUID.randomUUID().toString()
        // A retry reuses the failed comment, moved back to Posting. Otherwise makeLocalTextComment
        // builds a new entry from the trimmed text, clean asset ids and captured reply target.
        val localComment = retryComment?.copy(localState = CommentLocalState.Posting)
            ?: makeLocalTextComment(
                gameId = gameId,
                localCommentId = localCommentId,
                text = trimmed,
                assetIds = cleanAssetIds,
                currentUserId = currentUserId,
                replyTarget = replyTarget
            )
        // The fallback name "You" is used when the username is null or blank, and only for the
        // locally added author entry.
        val displayName = currentUsername?.takeIf(String::isNotBlank) ?: "You"
        val localAuthor = CommentAuthor(currentUserId, displayName, null)

        viewModelScope.launch {
            _uiState.update {
                // The current user is added to authors so the local comment can be shown with an
                // author before the server replies.
                it.insertOrReplaceComment(localComment).copy(
                    isSending = true,
                    authors = it.authors + (currentUserId to localAuthor),
                    error = null
                ).refreshItems()
            }
            // An empty text or asset list is sent as null. A retry takes its reply fields from the
            // failed comment, otherwise they come from the captured target, and with neither they
            // stay null.
            val request = CommentAddRequest(
                localCommentId = localCommentId,
                content = CommentContentRequest(
                    text = trimmed.takeIf(String::isNotEmpty),
                    assetsIds = cleanAssetIds.takeIf(List<String>::isNotEmpty)
                ),
                replyToCommentId = retryComment?.replyToCommentId ?: replyTarget?.commentId,
                parentCommentId = retryComment?.parentCommentId ?: replyTarget?.parentCommentId,
                replyToUserId = retryComment?.replyToUserId ?: replyTarget?.userId
            )
            when (val result = addComment(gameId, request)) {
                is AppResult.Success -> {
                    _uiState.update {
                        // On success replyTarget is cleared, even if one was chosen during the
                        // request. Server authors are added after the local entry, so a server
                        // author with the same id replaces the "You" placeholder.
                        it.applyAddCommentResponse(result.value).copy(
                            isSending = false,
                            replyTarget = null,
                            authors = it.authors + result.value.authors.orEmpty()
                        ).refreshItems()
                    }
                    // total is read after the update, so the event carries the count that includes
                    // the new comment.
                    AppEventBus.emitCommentCount(
                        GameCommentCountChangedEvent(gameId, _uiState.value.total)
                    )
                    // The callback runs only on success, after the state has been updated.
                    onSuccess()
                }
                is AppResult.Failure -> _uiState.update {
                    // The same local comment is stored again with state Fail and its local id
                    // unchanged. retryTextComment reuses that id, and replyTarget is kept for the
                    // retry.
                    it.insertOrReplaceComment(
                        localComment.copy(localState = CommentLocalState.Fail)
                    ).copy(
                        isSending = false,
                        error = result.error.message
                    ).refreshItems()
                }
            }
        }
    }

    /** Returns true when a different reply target was already selected. */
    fun setReplyTarget(
        commentId: String,
        parentCommentId: String,
        userId: String,
        username: String
    ): Boolean {
        // The previous target is read before the update. For example, A then B returns true,
        // choosing A again returns false, and a first selection returns false.
        val previousTargetId = _uiState.value.replyTarget?.commentId
        _uiState.update {
            it.copy(
                replyTarget = CommentReplyTarget(commentId, parentCommentId, userId, username),
                error = null
            )
        }
        return previousTargetId != null && previousTargetId != commentId
    }

    fun cancelReplyTarget() {
        _uiState.update { it.copy(replyTarget = null) }
    }

    fun deleteComment(commentId: String) {
        // Ignores a second delete of an id whose request is still pending, and the id is added to
        // deletingCommentIds inside the coroutine.
        if (commentId in _uiState.value.deletingCommentIds) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    deletingCommentIds = it.deletingCommentIds + commentId,
                    error = null
                )
            }
            when (val result = deleteCommentUseCase(commentId)) {
                is AppResult.Success -> {
                    _uiState.update {
                        // The comment is removed and its id cleared from the pending set in one
                        // update, before total is read for the event.
                        it.removeComment(commentId).copy(
                            deletingCommentIds = it.deletingCommentIds - commentId
                        ).refreshItems()
                    }
                    currentGameId?.let { gameId ->
                        AppEventBus.emitCommentCount(
                            GameCommentCountChangedEvent(gameId, _uiState.value.total)
                        )
                    }
                }
                is AppResult.Failure -> _uiState.update {
                    // On failure the comment stays in the list and only the pending id is cleared.
                    it.copy(
                        deletingCommentIds = it.deletingCommentIds - commentId,
                        error = result.error.message
                    )
                }
            }
        }
    }

    fun toggleLike(commentId: String, isLiked: Boolean) {
        // Taps on a comment whose like request is still pending are ignored.
        if (commentId in _uiState.value.likingCommentIds) return

        viewModelScope.launch {
            // If the comment is not in the state, nothing changes. Otherwise this snapshot is what
            // a failure restores.
            val current = _uiState.value.findComment(commentId) ?: return@launch
            val nextLiked = !isLiked
            // isLiked is the state the caller shows, and the request flips it. For example, 5
            // likes and liked gives unliked with 4. A count of 0 stays at 0 rather than going
            // negative.
            val nextCount = if (nextLiked) current.likesCount + 1 else (current.likesCount - 1).coerceAtLeast(0)

            // Optimistic update; restored from the original comment if the request fails
            _uiState.update {
                it.applyCommentLike(
                    commentId = commentId,
                    likesCount = nextCount,
                    isLiked = nextLiked
                ).copy(
                    likingCommentIds = it.likingCommentIds + commentId,
                    error = null
                ).refreshItems()
            }

            when (val result = likeComment(commentId, nextLiked)) {
                is AppResult.Success -> _uiState.update {
                    // The server's count and liked flag replace the optimistic values, matched by
                    // the comment id in the response.
                    it.applyCommentLike(
                        commentId = result.value.commentId,
                        likesCount = result.value.likesCount,
                        isLiked = result.value.isLiked
                    ).copy(likingCommentIds = it.likingCommentIds - commentId).refreshItems()
                }
                is AppResult.Failure -> _uiState.update {
                    // Rollback writes back the count and flag from the snapshot taken before the
                    // optimistic change.
                    it.applyCommentLike(
                        commentId = current.commentId,
                        likesCount = current.likesCount,
                        isLiked = current.isLiked
                    ).copy(
                        likingCommentIds = it.likingCommentIds - commentId,
                        error = result.error.message
                    ).refreshItems()
                }
            }
        }
    }

    fun loadReplies(parentCommentId: String, direction: CommentReplyDirection) {
        // Paging only works for parents that already have a reply state, and other calls are
        // ignored. Each direction has its own hasMore and loading flags.
        val currentReplies = _uiState.value.replyStates[parentCommentId] ?: return
        val isBefore = direction == CommentReplyDirection.Before
        if (isBefore && (!currentReplies.hasPrevious || currentReplies.isLoadingPrevious)) return
        if (!isBefore && (!currentReplies.hasNext || currentReplies.isLoadingNext)) return

        viewModelScope.launch {
            // If the parent's reply state was removed in the meantime, the state is returned
            // unchanged.
            _uiState.update { state ->
                val replyState = state.replyStates[parentCommentId] ?: return@update state
                val updated = if (isBefore) {
                    replyState.copy(isLoadingPrevious = true)
                } else {
                    replyState.copy(isLoadingNext = true)
                }
                state.copy(replyStates = state.replyStates + (parentCommentId to updated)).refreshItems()
            }

            // The cursor is read from the state that was just updated, using previousCursor for
            // Before and nextCursor otherwise.
            val state = _uiState.value
            val replyState = state.replyStates[parentCommentId] ?: return@launch
            val cursor = if (isBefore) replyState.previousCursor else replyState.nextCursor
            when (val result = getReplies(
                commentId = parentCommentId,
                anchorReplyId = replyState.anchorReplyId,
                cursor = cursor,
                limit = ReplyPageLimit,
                direction = direction
            )) {
                is AppResult.Success -> _uiState.update { state ->
                    val targetState = state.replyStates[parentCommentId] ?: return@update state
                    // Skip replies already shown, matched by server id or local id
                    val existingCommentIds = targetState.loadedReplies.map(Comment::commentId).toSet()
                    val existingLocalCommentIds = targetState.loadedReplies.mapNotNull(Comment::localCommentId).toSet()
                    // A reply is dropped if its commentId is already loaded, or if it has a
                    // non-null localCommentId that is already loaded. A null localCommentId makes
                    // the let yield null, and null != false is true, so the reply is kept.
                    val incomingReplies = result.value.list.filter { reply ->
                        reply.commentId !in existingCommentIds &&
                            reply.localCommentId?.let { it !in existingLocalCommentIds } != false
                    }
                    // Before prepends the page and otherwise appends it. The response's nextCursor
                    // is saved as previousCursor for Before, because each direction keeps its own
                    // cursor.
                    val updated = if (isBefore) {
                        targetState.copy(
                            previousCursor = result.value.nextCursor,
                            hasPrevious = result.value.hasMore,
                            loadedReplies = incomingReplies + targetState.loadedReplies,
                            previousCount = if (result.value.hasMore) {
                                (targetState.previousCount - incomingReplies.size).coerceAtLeast(0)
                            } else {
                                0
                            },
                            isLoadingPrevious = false
                        )
                    } else {
                        // The remaining count drops by the number of new replies. For example,
                        // nextCount 12 with 5 new replies gives 7 while hasMore is true, and 0
                        // once the server reports no more.
                        targetState.copy(
                            nextCursor = result.value.nextCursor,
                            hasNext = result.value.hasMore,
                            loadedReplies = targetState.loadedReplies + incomingReplies,
                            nextCount = if (result.value.hasMore) {
                                (targetState.nextCount - incomingReplies.size).coerceAtLeast(0)
                            } else {
                                0
                            },
                            isLoadingNext = false
                        )
                    }
                    // Response authors are added last, so they replace any existing entry with the
                    // same key.
                    state.copy(
                        replyStates = state.replyStates + (parentCommentId to updated),
                        authors = state.authors + result.value.authors.orEmpty()
                    ).refreshItems()
                }
                is AppResult.Failure -> _uiState.update { state ->
                    val targetState = state.replyStates[parentCommentId] ?: return@update state
                    // Only the loading flag for this direction is cleared. The cursors stay the
                    // same, so the next call asks for the same page again.
                    val updated = if (isBefore) {
                        targetState.copy(isLoadingPrevious = false)
                    } else {
                        targetState.copy(isLoadingNext = false)
                    }
                    state.copy(
                        replyStates = state.replyStates + (parentCommentId to updated),
                        error = result.error.message
                    ).refreshItems()
                }
            }
        }
    }
}
