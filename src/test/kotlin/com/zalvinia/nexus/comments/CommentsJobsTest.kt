/*
 * Drives the comments feature end to end through view models and use cases built by the app's
 * runtime graph, with a freshly signed-up user and a newly published game for each test. Actions
 * run asynchronously, so each test starts an action and then polls with waitUntil until the UI
 * state settles. Server-side results are confirmed by building a second, freshly loaded view model
 * rather than by trusting the one that made the change. The private post helper writes a comment
 * and waits until the server's copy replaces the local one in the list or thread.
 */
package com.zalvinia.nexus.comments

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.account.presentation.AuthViewModel
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentReplyDirection
import com.zalvinia.nexus.comments.presentation.CommentsViewModel
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.GameCommentCountChangedEvent
import com.zalvinia.nexus.newEmail
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentsJobsTest {

    @Test
    fun f1CommentsPagedAndAnchored() {
        val (userId, gameId) = freshUserAndGame()
        val writer = AppRuntimeGraph.createCommentsViewModel()
        // Each post waits for its server copy, so the 21 comments are created in order, oldest
        // first.
        val posted = (1..21).map { writer.post(gameId, "comment $it", userId) }

        val reader = loadedComments(gameId)
        val first = reader.uiState.value
        // The first page holds the 20 newest comments, newest first, and leaves one comment for a
        // second page.
        assertEquals(posted.takeLast(20).reversed().map { it.commentId }, first.comments.map { it.commentId })
        assertTrue(first.hasMore)
        assertEquals(21, first.total)
        // A reply needs a reply target set first, and post is given the parent id so it looks for
        // the reply in that parent's thread.
        writer.setReplyTarget(posted.first().commentId, posted.first().commentId, userId, "me")
        val reply = writer.post(gameId, "reply on page two", userId, posted.first().commentId)
        // A non-refresh load fetches the next page and appends it, so the list grows to 21.
        reader.loadComments(gameId, isRefresh = false)
        waitUntil(message = "second page") { reader.uiState.value.comments.size == 21 && !reader.uiState.value.isLoading }
        // The oldest comment is the only one on page two, so it ends the list.
        assertEquals(posted.first().commentId, reader.uiState.value.comments.last().commentId)
        assertFalse(reader.uiState.value.hasMore)
        // The second page's preview reply opens its thread.
        assertEquals(listOf(reply.commentId), reader.uiState.value.replyStates[posted.first().commentId]?.loadedReplies?.map { it.commentId })

        // Anchored to the oldest comment: it comes first, then the newest ones.
        val anchored = loadedComments(gameId, anchorCommentId = posted.first().commentId)
        val ids = anchored.uiState.value.comments.map { it.commentId }
        assertEquals(posted.first().commentId, ids.first())
        // After the anchored comment, the normal newest-first order resumes.
        assertEquals(posted.last().commentId, ids[1])
    }

    @Test
    fun f2SuggestedTagsOnAnEmptyList() {
        val (_, gameId) = freshUserAndGame()
        // A new game has no comments, which is the case where suggested tags are offered.
        val vm = loadedComments(gameId)
        assertTrue(vm.uiState.value.comments.isEmpty())
        vm.loadRecommendations(gameId)
        waitUntil(message = "recommendations") { vm.uiState.value.recommendations.isNotEmpty() }
        val tags = vm.uiState.value.recommendations
        // The tags come back in a fixed order, and the first carries its own background colour.
        assertEquals(listOf("So fun!", "How did you make this?", "Beat my score!"), tags.map { it.content })
        assertEquals("#FF5A5F", tags.first().backgroundColor)
    }

    @Test
    fun f3PostATextCommentAndRetryAFailedOne() {
        // The email is kept so the same account can sign in again after the sign-out.
        val email = newEmail()
        val auth = signUpNewUser(email)
        val userId = auth.state.value.currentUser!!.id
        val gameId = publishedGame()
        val vm = loadedComments(gameId)
        val sent = vm.post(gameId, "first!", userId)
        // The total is counted from the server's response, so it is one after the first post.
        assertEquals(1, vm.uiState.value.comments.size)
        assertEquals(1, vm.uiState.value.total)
        assertEquals(userId, sent.createdBy)

        // Signed out, the send fails and stays in the list, marked failed.
        signOut(auth)
        vm.addTextComment(gameId, "second", userId)
        // The failed send is not removed from the list; its Fail state is what marks it.
        waitUntil(message = "failed send") { vm.uiState.value.comments.any { it.localState == CommentLocalState.Fail } }
        val failed = vm.uiState.value.comments.first { it.localState == CommentLocalState.Fail }
        auth.signIn(email, "password1")
        // Both the auth view model and the runtime graph must see the new session before the retry
        // is sent.
        waitUntil(message = "signed in") { auth.state.value.isAuthenticated && AppRuntimeGraph.isAuthenticated() }

        vm.retryTextComment(gameId, failed, userId)
        // Settled means no send is in progress and every comment is in the Unknown state, with
        // neither a local nor a failed copy left.
        waitUntil(message = "retried") { !vm.uiState.value.isSending && vm.uiState.value.comments.none { it.localState != CommentLocalState.Unknown } }
        val comments = vm.uiState.value.comments
        assertEquals(2, comments.size)
        val resent = comments.first()
        // The retried comment keeps its local id but receives a new server id in place of it.
        assertEquals(failed.localCommentId, resent.localCommentId)
        assertNotEquals(failed.localCommentId, resent.commentId)
        assertEquals("second", resent.content.text)
        assertEquals(2, vm.uiState.value.total)
        // A fresh load shows the resent comment first because it is the newest.
        assertEquals(listOf(resent.commentId, sent.commentId), loadedComments(gameId).uiState.value.comments.map { it.commentId })
    }

    @Test
    fun f4CommentWithAMemeOrAnUploadedImage() {
        val (userId, gameId) = freshUserAndGame()
        // The first recommended meme is used as an existing asset, so only the image has to be
        // uploaded.
        val meme = runBlocking { (AppRuntimeGraph.getRecommendedMemesUseCase()(1, 20) as AppResult.Success).value.items.first() }
        val upload = runBlocking {
            // The upload is a multipart part named "file" holding the PNG bytes, and its type
            // field marks it as a comment image.
            val file = MultipartBody.Part.createFormData("file", "upload", PNG.toRequestBody("image/png".toMediaTypeOrNull()))
            val result = AppRuntimeGraph.uploadAssetUseCase()(file, "comment_image".toRequestBody("text/plain".toMediaTypeOrNull()))
            (result as AppResult.Success).value
        }

        val vm = loadedComments(gameId)
        vm.addAssetComment(gameId, meme.assetId, currentUserId = userId)
        // The meme comment has no text, so its completion is detected by its state rather than by
        // its content.
        waitUntil(message = "meme comment") { vm.uiState.value.comments.singleOrNull()?.localState == CommentLocalState.Unknown }
        vm.addAssetComment(gameId, upload.assetId, text = "look", currentUserId = userId)
        waitUntil(message = "image comment") { vm.uiState.value.comments.size == 2 && !vm.uiState.value.isSending }

        // Newest first, so the image comment comes before the meme comment.
        val (withImage, withMeme) = loadedComments(gameId).uiState.value.comments
        assertEquals(listOf(meme.assetId to meme.assetUrl), withMeme.content.assets!!.map { it.assetId to it.assetUrl })
        // A comment made only of an asset has null text, not an empty string.
        assertEquals(null, withMeme.content.text)
        assertEquals("look", withImage.content.text)
        assertEquals(listOf(upload.assetId to upload.assetUrl), withImage.content.assets!!.map { it.assetId to it.assetUrl })
    }

    @Test
    fun f5RepliesLoadedBothWays() {
        val (userId, gameId) = freshUserAndGame()
        val writer = loadedComments(gameId)
        val root = writer.post(gameId, "root", userId)
        // The reply target is set again before every reply because a post clears it, as the
        // assertion below shows.
        val replies = (1..12).map {
            writer.setReplyTarget(root.commentId, root.commentId, userId, "me")
            writer.post(gameId, "reply $it", userId, root.commentId)
        }
        // Replies to a root comment sit at level 2 under that root.
        assertTrue(replies.all { it.parentCommentId == root.commentId && it.level == 2 })
        assertEquals(null, writer.uiState.value.replyTarget)

        // Anchored to the sixth reply: its thread opens there, with 5 before and 6 after it.
        val reader = loadedComments(gameId, anchorCommentId = replies[5].commentId)
        val thread = reader.uiState.value.replyStates.getValue(root.commentId)
        // Only the anchored reply is loaded at first; the counts say how many replies lie on each
        // side of it.
        assertEquals(listOf(replies[5].commentId), thread.loadedReplies.map { it.commentId })
        assertEquals(5 to 6, thread.previousCount to thread.nextCount)

        reader.loadReplies(root.commentId, CommentReplyDirection.Before)
        // Earlier replies are done when nothing is left before and no load is still running.
        waitUntil(message = "earlier replies") { reader.uiState.value.replyStates.getValue(root.commentId).let { !it.hasPrevious && !it.isLoadingPrevious } }
        reader.loadReplies(root.commentId, CommentReplyDirection.After)
        waitUntil(message = "later replies") { reader.uiState.value.replyStates.getValue(root.commentId).let { !it.hasNext && !it.isLoadingNext } }
        // After loading both ways, the thread holds all 12 replies in posting order, oldest first.
        assertEquals(replies.map { it.commentId }, reader.uiState.value.replyStates.getValue(root.commentId).loadedReplies.map { it.commentId })
    }

    @Test
    fun f6LikeAComment() {
        val (userId, gameId) = freshUserAndGame()
        val vm = loadedComments(gameId)
        val comment = vm.post(gameId, "like me", userId)

        // isLiked passes the current state, so false here means the comment gets liked.
        vm.toggleLike(comment.commentId, isLiked = false)
        // An empty likingCommentIds means no like request is still in progress.
        waitUntil(message = "liked") { vm.uiState.value.likingCommentIds.isEmpty() }
        assertTrue(vm.uiState.value.comments.single().isLiked)
        // A fresh load confirms that the server recorded the like and counts it.
        loadedComments(gameId).uiState.value.comments.single().let { assertTrue(it.isLiked); assertEquals(1, it.likesCount) }

        vm.toggleLike(comment.commentId, isLiked = true)
        waitUntil(message = "unliked") { vm.uiState.value.likingCommentIds.isEmpty() && !vm.uiState.value.comments.single().isLiked }
        loadedComments(gameId).uiState.value.comments.single().let { assertFalse(it.isLiked); assertEquals(0, it.likesCount) }
    }

    @Test
    fun f7DeleteOwnCommentWithTheCountSynced() {
        val (userId, gameId) = freshUserAndGame()
        val vm = loadedComments(gameId)
        val kept = vm.post(gameId, "keep", userId)
        val doomed = vm.post(gameId, "delete me", userId)
        // The collector may append from whatever thread emits, so the list must tolerate
        // concurrent writes.
        val events = CopyOnWriteArrayList<GameCommentCountChangedEvent>()
        // Collection starts before the delete so the count event it triggers is not missed.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { AppEventBus.commentCountEvents.collect { events += it } }
        try {
            vm.deleteComment(doomed.commentId)
            waitUntil(message = "deleted") { events.isNotEmpty() }
        } finally {
            // The collector is cancelled in finally, so it doesn't outlive the test even if
            // waiting fails.
            collector.cancel()
        }
        // Exactly one event is expected, carrying the new count of 1 after deleting one of two
        // comments.
        assertEquals(listOf(GameCommentCountChangedEvent(gameId, 1)), events.toList())
        assertEquals(listOf(kept.commentId), vm.uiState.value.comments.map { it.commentId })
        assertEquals(1, loadedComments(gameId).uiState.value.total)
    }

    private fun freshUserAndGame(): Pair<String, String> {
        val userId = signUpNewUser().state.value.currentUser!!.id
        return userId to publishedGame()
    }

    /**
     * Remixes a template game and publishes it, failing the test unless both calls succeed, then
     * returns the new game id.
     */
    private fun publishedGame(): String = runBlocking {
        val id = (AppRuntimeGraph.createRemixUseCase()("g-star-catch") as AppResult.Success).value
        assertTrue(AppRuntimeGraph.publishGameUseCase()(id, 1, "Comments $id") is AppResult.Success)
        id
    }

    /**
     * Returns a new view model with its first page loaded; it waits until loading stops with no
     * error, so an error is never returned as a loaded state.
     */
    private fun loadedComments(gameId: String, anchorCommentId: String? = null): CommentsViewModel {
        val vm = AppRuntimeGraph.createCommentsViewModel()
        vm.loadComments(gameId, isRefresh = true, anchorCommentId = anchorCommentId)
        waitUntil(message = "comments loaded") { !vm.uiState.value.isLoading && vm.uiState.value.error == null }
        return vm
    }

    /**
     * Waits until both the view model and the runtime graph report being signed out.
     */
    private fun signOut(auth: AuthViewModel) {
        auth.signOut()
        waitUntil(message = "signed out") { !auth.state.value.isAuthenticated && !AppRuntimeGraph.isAuthenticated() }
    }

    /** Posts a text comment (a reply when [parentId] is given) and returns the server's copy. */
    private fun CommentsViewModel.post(gameId: String, text: String, userId: String, parentId: String? = null): Comment {
        addTextComment(gameId, text, userId)
        // Matches on text and the Unknown state, so a local or failed copy never counts as posted;
        // texts must therefore be unique within a test.
        fun found() = (if (parentId == null) uiState.value.comments else uiState.value.replyStates[parentId]?.loadedReplies.orEmpty())
            .firstOrNull { it.content.text == text && it.localState == CommentLocalState.Unknown }
        waitUntil(message = "posted $text") { !uiState.value.isSending && found() != null }
        return found()!!
    }

    private companion object {
        /** A 1×1 PNG. */
        val PNG = byteArrayOf(
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 31, 21, -60,
            -119, 0, 0, 0, 13, 73, 68, 65, 84, 120, -38, 99, -8, -1, -1, 63, 0, 5, -2, 2, -2, -89, 53, -127, -124, 0, 0, 0, 0,
            73, 69, 78, 68, -82, 66, 96, -126,
        )
    }
}
