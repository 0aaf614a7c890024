/*
 * Drives the comments sheet of one game: it starts and extends loading through the comments view
 * model, renders that model's ui state and keeps the composer input locally. The view model is
 * created per gameId and owns the comments, authors, reply target and in-flight id sets. This
 * composable holds the draft text, the pending media, the meme strip toggle and the opened
 * comment. Sending with media goes through uploadPendingCommentMedia first and then to the view
 * model. Every writing action passes the signedIn gate, and effects handle the first load,
 * recommendations for an empty list, anchor scrolling and paging near the end.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.comments.domain.model.UserAsset
import com.zalvinia.nexus.comments.presentation.CommentListItemUi
import com.zalvinia.nexus.comments.presentation.findComment
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.core.localization.LocalizationCore
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The comments panel of one game: the paged list with reply threads, the composer (text, a
 * pending recorded clip or a meme) and the media viewer of one comment.
 *
 * Signed-out users are sent to [onAuthenticationRequired] for every action that writes.
 * [anchorCommentId] loads the page around one comment (from a notification) and scrolls to it.
 */
@Composable
fun CommentsRoute(
    gameId: String,
    gameAuthorName: String?,
    currentUserId: String?,
    pendingMedia: PendingCommentMedia?,
    onAuthenticationRequired: () -> Unit,
    onReport: (ReportTarget) -> Unit,
    onOpenProfile: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    anchorCommentId: String? = null,
    onRemix: (UserAsset) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on gameId, so another game gets a fresh view model and state, while recomposing with
    // the same game keeps the existing one.
    val viewModel = remember(gameId) { AppRuntimeGraph.createCommentsViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // The draft resets only when the game changes.
    var text by remember(gameId) { mutableStateOf("") }
    // Re-seeded whenever the caller passes a different pendingMedia; a local removal lasts until
    // then.
    var media by remember(pendingMedia) { mutableStateOf(pendingMedia) }
    var isUploading by remember { mutableStateOf(false) }
    var memeOpen by remember { mutableStateOf(false) }
    var details by remember { mutableStateOf<Comment?>(null) }
    // Guards against the initial empty state: before the first request finishes, an empty list
    // must not count as having no comments.
    var firstPageLoaded by remember(gameId) { mutableStateOf(false) }
    // Starts true when there is no anchor, so the scroll effect does nothing; a new game or a new
    // anchor resets it.
    var anchored by remember(gameId, anchorCommentId) { mutableStateOf(anchorCommentId == null) }
    // A blank user id is treated as signed out.
    val userId = currentUserId?.takeIf { it.isNotBlank() }

    // Runs the action with the user id, or asks for sign-in and drops the action; nothing is
    // queued for after the login.
    fun signedIn(action: (String) -> Unit) {
        if (userId == null) onAuthenticationRequired() else action(userId)
    }

    // Restarts when the view model or the anchor changes, reloading from scratch around the new
    // anchor.
    LaunchedEffect(viewModel, anchorCommentId) {
        viewModel.loadComments(gameId, isRefresh = true, anchorCommentId = anchorCommentId)
        // The first page counts as loaded once the view model has finished that request.
        viewModel.uiState.first { !it.isLoading }
        firstPageLoaded = true
    }
    // Example: until the first load completes, isEmpty stays false even with zero comments, so no
    // recommendation request is made yet.
    val isEmpty = firstPageLoaded && !state.isLoading && state.comments.isEmpty()
    // Suggested tags are only asked for once the list has turned out empty.
    LaunchedEffect(isEmpty) {
        // Only the change to true asks for recommendations; turning false again does nothing.
        if (isEmpty) viewModel.loadRecommendations(gameId)
    }
    // Scrolls once to the anchored comment, top-level or reply, when it is in the loaded page.
    LaunchedEffect(state.items, anchored) {
        if (anchored) return@LaunchedEffect
        // Both top-level and reply rows are searched because the anchor may be either; the
        // load-more rows never match. Until the anchor appears, each new items list runs the
        // search again.
        val index = state.items.indexOfFirst {
            (it as? CommentListItemUi.CommentItem)?.comment?.commentId == anchorCommentId ||
                (it as? CommentListItemUi.ReplyItem)?.comment?.commentId == anchorCommentId
        }
        // If the anchor is never loaded, anchored stays false and no scroll happens.
        if (index >= 0) {
            listState.scrollToItem(index)
            anchored = true
        }
    }
    // derivedStateOf reads the layout info, so only changes of the Boolean reach the paging
    // effect, not every scroll frame.
    val nearEnd by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 items and last visible index 17, 17 >= 17 holds, so paging starts
            // three rows before the end. With no items, 0 >= -3 also holds, which is why the
            // request below also needs a non-empty list.
            last >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    // Keyed on isLoading as well, so when a page lands while the user is still near the end, the
    // next page is asked for right away.
    LaunchedEffect(nearEnd, state.hasMore, state.isLoading) {
        if (nearEnd && state.hasMore && !state.isLoading && state.comments.isNotEmpty()) {
            viewModel.loadComments(gameId, isRefresh = false)
        }
    }

    // Without media only a text comment is posted, and the callback handed to the view model
    // clears the draft.
    fun send() = signedIn { uid ->
        val pending = media
        if (pending == null) {
            viewModel.addTextComment(gameId, text, uid) { text = "" }
            return@signedIn
        }
        // Set before the coroutine starts so the Post button is disabled for the whole upload.
        isUploading = true
        scope.launch {
            when (val uploaded = uploadPendingCommentMedia(pending)) {
                is AppResult.Success -> {
                    // Storing the uploaded id before posting means a second send after a failed
                    // post skips the upload, since uploadPendingCommentMedia returns a stored id
                    // at once.
                    media = pending.copy(assetId = uploaded.value)
                    viewModel.addAssetComment(gameId, uploaded.value, text, uid) {
                        // Text and media are cleared together inside the view model's callback,
                        // not as soon as the upload succeeds.
                        text = ""
                        media = null
                    }
                }
                is AppResult.Failure -> android.widget.Toast.makeText(
                    context,
                    AppStrings.Common.somethingWentWrong.get(context),
                    android.widget.Toast.LENGTH_SHORT,
                ).show()
            }
            // Reset after both outcomes; a failed upload leaves the draft and the media in place
            // for another try.
            isUploading = false
        }
    }

    // Falls back to the last six characters of the author id, then to "User" when the id is blank.
    // Example: createdBy "u_9f81c2a7" with no known display name gives "81c2a7".
    fun displayNameOf(comment: Comment): String =
        state.authors[comment.createdBy]?.displayName?.takeIf { it.isNotBlank() }
            ?: comment.createdBy.takeLast(6).ifBlank { "User" }

    // One row for top-level comments and replies; parentCommentId is the thread a reply goes into,
    // which for a top-level comment is its own id.
    @Composable
    fun CommentListRow(comment: Comment, parentCommentId: String, isReply: Boolean) {
        // isDisabled is true while this comment's like request is in flight, and isDeletable is
        // false while its delete is, as the view model's id sets report.
        CommentRow(
            comment = comment,
            author = state.authors[comment.createdBy],
            replyAuthor = comment.replyToUserId?.let { state.authors[it] },
            currentUserId = userId,
            isDisabled = comment.commentId in state.likingCommentIds,
            isDeletable = comment.commentId !in state.deletingCommentIds,
            onLike = { signedIn { viewModel.toggleLike(comment.commentId, comment.isLiked) } },
            onReply = {
                signedIn {
                    // The reply targets the thread parent and carries the replied-to author's id
                    // and display name for the banner and the placeholder.
                    viewModel.setReplyTarget(comment.commentId, parentCommentId, comment.createdBy, displayNameOf(comment))
                }
            },
            onDelete = { viewModel.deleteComment(comment.commentId) },
            onRetry = { signedIn { viewModel.retryTextComment(gameId, comment, it) } },
            onReport = { onReport(ReportTarget(ReportTarget.Kind.Comment, comment.commentId)) },
            onOpenDetails = { details = comment },
            onRemix = { comment.content.assets?.firstOrNull()?.let(onRemix) },
            onMentionClick = onOpenProfile,
            isReply = isReply,
        )
    }

    // The scrim and the sheet are stacked siblings, with the sheet drawn on top.
    Box(modifier = modifier.fillMaxSize()) {
        // The scrim closes the panel.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.backgroundDark.copy(alpha = 0.4f))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        )
        // The empty clickable on the sheet consumes taps so they never reach the scrim below and
        // close the panel; imePadding keeps the composer above the keyboard.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.75f)
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(AppColors.backgroundPage)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .navigationBarsPadding()
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            sheetDragHandle()
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = AppStrings.Notifications.comments.get(context),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = AppColors.textPrimary,
                )
                // The total comes from the view model as given, not counted from the loaded items.
                Text(
                    text = state.total.toString(),
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.textTertiary,
                )
            }
            // The weighted body takes whatever height the header and composer rows leave.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                when {
                    // The loader covers both a running load and the gap before the first request
                    // finishes, so no empty state flashes on opening.
                    state.comments.isEmpty() && (state.isLoading || !firstPageLoaded) -> CatnipLoader()
                    // An error message from the state replaces the default empty text, and a
                    // chosen recommendation posts its text as a comment directly.
                    state.comments.isEmpty() -> CommentsEmptyState(
                        message = state.error ?: AppStrings.Comments.noCommentsYet.get(context),
                        recommendations = state.recommendations,
                        onRefresh = { viewModel.loadComments(gameId, isRefresh = true) },
                        onRecommendationSelected = { recommendation ->
                            signedIn { viewModel.addTextComment(gameId, recommendation.content, it) }
                        },
                    )
                    else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                        // Rows are keyed by item key, so inserting replies or further pages keeps
                        // each row's state in place.
                        items(state.items, key = { it.key }) { item ->
                            when (item) {
                                is CommentListItemUi.CommentItem -> CommentListRow(item.comment, item.comment.commentId, false)
                                is CommentListItemUi.ReplyItem -> CommentListRow(item.comment, item.parentCommentId, true)
                                is CommentListItemUi.LoadPreviousReplies -> ReplyLoadControl(
                                    text = "View ${item.count} earlier replies",
                                    isLoading = item.isLoading,
                                    isDisabled = item.isLoading,
                                    onClick = { viewModel.loadReplies(item.parentCommentId, CommentReplyDirection.Before) },
                                )
                                is CommentListItemUi.LoadMoreReplies -> ReplyLoadControl(
                                    text = "View ${item.count} more replies",
                                    isLoading = item.isLoading,
                                    isDisabled = item.isLoading,
                                    onClick = { viewModel.loadReplies(item.parentCommentId, CommentReplyDirection.After) },
                                )
                            }
                        }
                        // This footer loader appears only with comments present, because the empty
                        // case is drawn by the branches above.
                        if (state.isLoading) {
                            item(key = "loading_more") {
                                Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                                    BlackLoaderCircle()
                                }
                            }
                        }
                    }
                }
            }
            // The banner stays while the view model holds a reply target; its cross clears the
            // target.
            state.replyTarget?.let { target ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppColors.backgroundSubtle)
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = AppStrings.Comments.replyToName.get(context, target.username),
                        style = MaterialTheme.typography.labelMedium,
                        color = AppColors.textSecondary,
                        modifier = Modifier.weight(1f),
                    )
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { viewModel.cancelReplyTarget() }
                            .semantics { contentDescription = AppStrings.Common.cancel.get(context) },
                        contentAlignment = Alignment.Center,
                    ) {
                        CatnipIcon(TabIconType.XMark, modifier = Modifier.size(14.dp), tint = AppColors.textSecondary)
                    }
                }
            }
            // Removing the chip drops the local media, including any asset id already stored on
            // it.
            media?.let { pending ->
                CommentPendingMediaChip(pending, onRemove = { media = null })
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .background(AppColors.backgroundSubtle)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder sits under the field in the same Box and is drawn only while
                    // the draft is empty.
                    if (text.isEmpty()) {
                        Text(
                            text = commentPlaceholder(context, state.replyTarget?.username, gameAuthorName),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppColors.textTertiary,
                            maxLines = 1,
                        )
                    }
                    BasicTextField(
                        value = text,
                        onValueChange = { text = it },
                        textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary),
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Toggles the meme strip below the composer.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clickable { memeOpen = !memeOpen }
                        .semantics { contentDescription = LocalizationCore.getString(context, R.string.profile_memes) },
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(TabIconType.Sticker, modifier = Modifier.size(24.dp), selected = memeOpen)
                }
                // Example: a draft of only spaces with no media gives false, while media with an
                // empty draft is enough to send.
                val canSend = (text.isNotBlank() || media != null) && !state.isSending && !isUploading
                Text(
                    text = if (state.isSending || isUploading) AppStrings.Comments.posting.get(context) else AppStrings.Common.post.get(context),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = if (canSend) AppColors.brandPrimary else AppColors.textDisabled,
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .clickable(enabled = canSend) { send() }
                        .padding(horizontal = 4.dp, vertical = 6.dp),
                )
            }
            // Picking a meme closes the strip and posts it as an asset comment with empty text,
            // leaving the draft and any pending media untouched; when sign-in is asked instead,
            // the strip stays open.
            if (memeOpen) {
                CommentMemeStrip(
                    onMemeSelected = { meme ->
                        signedIn { uid ->
                            memeOpen = false
                            viewModel.addAssetComment(gameId, meme.assetId, "", uid)
                        }
                    },
                )
            }
        }

        // The viewer looks the comment up in the current state by id, so likes made while it is
        // open show up; the copy taken on opening is used when the state no longer has it.
        details?.let { opened ->
            val comment = state.findComment(opened.commentId) ?: opened
            CommentDetailsRoute(
                comment = comment,
                author = state.authors[comment.createdBy],
                likeDisabled = comment.commentId in state.likingCommentIds,
                onClose = { details = null },
                onLike = { signedIn { viewModel.toggleLike(comment.commentId, comment.isLiked) } },
                onReply = {
                    signedIn {
                        // The viewer closes before the reply target is set, so the composer is
                        // visible for the reply.
                        details = null
                        // A comment without parentCommentId is top-level and becomes its own
                        // thread parent.
                        viewModel.setReplyTarget(
                            comment.commentId,
                            comment.parentCommentId ?: comment.commentId,
                            comment.createdBy,
                            displayNameOf(comment),
                        )
                    }
                },
                onRemix = { comment.content.assets?.firstOrNull()?.let(onRemix) },
            )
        }
    }
}

/** The pending recorded clip or image over the composer, with its first frame and a remove cross. */
@Composable
private fun CommentPendingMediaChip(media: PendingCommentMedia, onRemove: () -> Unit) {
    // The context resolves the label of the remove cross.
    val context = LocalContext.current
    // The frame is decoded on the IO dispatcher and reloaded only when the file path changes; it
    // stays null until ready or when no frame comes back, leaving the plain background.
    val frame by produceState<Bitmap?>(null, media.filePath) {
        value = withContext(Dispatchers.IO) { commentPendingMediaFrame(media) }
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(AppColors.backgroundSubtle),
            contentAlignment = Alignment.Center,
        ) {
            frame?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Videos get a play mark over the frame; images show the frame alone.
            if (media.isVideo) {
                CatnipIcon(TabIconType.PlayFill, modifier = Modifier.size(18.dp), tint = AppColors.white)
            }
        }
        Spacer(Modifier.size(8.dp))
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(AppColors.backgroundSecondary)
                .clickable(onClick = onRemove)
                .semantics { contentDescription = AppStrings.Common.delete.get(context) },
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(TabIconType.XMark, modifier = Modifier.size(12.dp), tint = AppColors.textSecondary)
        }
    }
}
