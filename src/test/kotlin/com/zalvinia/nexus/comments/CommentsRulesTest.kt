/*
 * Tests the pure state transformations behind the comments screen, each of which returns a new
 * CommentsUiState. These cover applying a page, inserting or replacing a comment, applying the
 * server's answer to a post, removing a comment and rebuilding the display items. Each test builds
 * a state with the comment factory at the end and follows it through several transformations. It
 * also checks how comment DTOs map to domain comments. No network or Android runtime is involved.
 */
package com.zalvinia.nexus.comments

import com.zalvinia.nexus.comments.data.dto.AssetAnimatedMetaDto
import com.zalvinia.nexus.comments.data.dto.CommentContentDto
import com.zalvinia.nexus.comments.data.dto.CommentDto
import com.zalvinia.nexus.comments.data.dto.UserAssetDto
import com.zalvinia.nexus.comments.data.mapper.toDomain
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.CommentContent
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.model.GameChangeInfo
import com.zalvinia.nexus.comments.presentation.CommentListItemUi
import com.zalvinia.nexus.comments.presentation.CommentReplyTarget
import com.zalvinia.nexus.comments.presentation.CommentsUiState
import com.zalvinia.nexus.comments.presentation.applyAddCommentResponse
import com.zalvinia.nexus.comments.presentation.applyCommentPage
import com.zalvinia.nexus.comments.presentation.insertOrReplaceComment
import com.zalvinia.nexus.comments.presentation.makeLocalTextComment
import com.zalvinia.nexus.comments.presentation.refreshItems
import com.zalvinia.nexus.comments.presentation.removeComment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentsRulesTest {

    @Test
    fun pagesReplaceOrMergeAndSeedReplyThreads() {
        val p1 = comment("p1", parent = "r1")
        // r1 is a root comment with 6 replies, previewing p1, with 2 replies before the preview
        // and 3 after it.
        val r1 = comment("r1", repliesCount = 6, preview = p1, before = 2, after = 3)
        val first = CommentsUiState().applyCommentPage(
            CommentPaginationList(listOf(r1, comment("r2")), "cur-1", true, mapOf("u" to CommentAuthor("u", "Old", null)), 5), isRefresh = true,
        )
        // The display items place the load-earlier row, the preview reply and the load-later row
        // after their root comment; the row keys include those counts.
        assertEquals(
            listOf("comment_r1", "loadPrevious_r1_2_false", "reply_r1_p1", "loadMore_r1_3_false", "comment_r2"),
            first.items.map { it.key },
        )
        // The preview reply becomes the anchor of its thread.
        assertEquals("p1", first.replyStates.getValue("r1").anchorReplyId)
        // The cursor, hasMore flag and total are taken straight from the page.
        assertEquals(listOf("cur-1", true, 5), listOf(first.nextCursor, first.hasMore, first.total))

        // A later page updates known comments in place and appends the others; its authors win.
        val next = first.applyCommentPage(
            CommentPaginationList(listOf(comment("r2", text = "edited"), comment("r3")), null, false, mapOf("u" to CommentAuthor("u", "New", null)), 6), isRefresh = false,
        )
        // r2 keeps its position but takes the new content, and r3, which was not known before, is
        // appended.
        assertEquals(listOf("r1", "r2", "r3"), next.comments.map { it.commentId })
        assertEquals("edited", next.comments[1].content.text)
        assertEquals("New", next.authors.getValue("u").displayName)
        // A non-refresh page leaves existing reply threads untouched.
        assertEquals(first.replyStates, next.replyStates)
        assertFalse(next.hasMore)

        // A refresh starts over; an anchored preview reply anchors its thread.
        val anchored = next.applyCommentPage(
            CommentPaginationList(listOf(comment("r3", preview = comment("q", parent = "r3"), anchor = "q")), null, false, null, 1), isRefresh = true,
        )
        // The refresh dropped r1 and its thread, leaving only the thread seeded from the new page.
        assertEquals(listOf("r3"), anchored.replyStates.keys.toList())
        assertEquals("q", anchored.replyStates.getValue("r3").anchorReplyId)
        // This preview has no before count, so the thread offers no earlier replies.
        assertFalse(anchored.replyStates.getValue("r3").hasPrevious)
        // A page with null authors leaves an empty author map after a refresh.
        assertTrue(anchored.authors.isEmpty())
    }

    @Test
    fun postedCommentsReplaceTheirLocalCopies() {
        val r1 = comment("r1", repliesCount = 1, preview = comment("p1", parent = "r1"))
        // The page's total of 2 is kept as the starting total.
        val loaded = CommentsUiState().applyCommentPage(CommentPaginationList(listOf(r1), null, false, null, 2), isRefresh = true)

        // The arguments are the game, local id, text, assets, author and reply target; a null
        // target makes a top-level comment.
        val local = makeLocalTextComment("g", "L1", "hi", emptyList(), "me", null)
        val posting = loaded.insertOrReplaceComment(local)
        // A new top-level comment goes first, and the total rises from 2 to 3.
        assertEquals(listOf("L1", "r1"), posting.comments.map { it.commentId })
        assertEquals(3, posting.total)
        val server = local.copy(commentId = "c-9", localState = CommentLocalState.Unknown)
        val posted = posting.applyAddCommentResponse(CommentAddResponse(server, null, GameChangeInfo("g", null, 1, null, null)))
        // The server copy takes the local copy's place instead of being added beside it.
        assertEquals(listOf("c-9", "r1"), posted.comments.map { it.commentId })
        // The server's count wins, but never below what is loaded.
        assertEquals(2, posted.total)
        // With a server count of 10, above the two loaded comments, the server's count is used.
        assertEquals(10, posting.applyAddCommentResponse(CommentAddResponse(server, null, GameChangeInfo("g", null, 10, null, null))).total)

        // Replies: one to the thread goes last, one to a reply goes right after it; only new replies count.
        val toThread = posted.insertOrReplaceComment(comment("x", parent = "r1"))
        val localReply = makeLocalTextComment("g", "L2", "re", emptyList(), "me", CommentReplyTarget("p1", "r1", "u", "U"))
        val withLocal = toThread.insertOrReplaceComment(localReply)
        // L2 answers p1, so it goes right after p1, ahead of x, which was appended to the end of
        // the thread.
        assertEquals(listOf("p1", "L2", "x"), withLocal.replyStates.getValue("r1").loadedReplies.map { it.commentId })
        val replaced = withLocal.insertOrReplaceComment(localReply.copy(commentId = "c-10", localState = CommentLocalState.Unknown))
        assertEquals(listOf("p1", "c-10", "x"), replaced.replyStates.getValue("r1").loadedReplies.map { it.commentId })
        // r1 started with 1 reply; x and L2 raise it to 3, and replacing L2 with its server copy
        // doesn't count it again.
        assertEquals(3, replaced.comments.first { it.commentId == "r1" }.repliesCount)
        // Replies don't change the top-level total, which stays at 2.
        assertEquals(2, replaced.total)

        // A reply under a comment without a thread opens one.
        val opened = replaced.insertOrReplaceComment(comment("y", parent = "c-9"))
        assertEquals(listOf("y"), opened.replyStates.getValue("c-9").loadedReplies.map { it.commentId })
        // c-9 had no replies, so its count goes from 0 to 1.
        assertEquals(1, opened.comments.first().repliesCount)
    }

    @Test
    fun removingACommentDropsItsThreadAndTarget() {
        val r1 = comment("r1", repliesCount = 2, preview = comment("p1", parent = "r1"))
        val state = CommentsUiState().applyCommentPage(CommentPaginationList(listOf(r1, comment("r2")), null, false, null, 4), isRefresh = true)
            .insertOrReplaceComment(comment("p2", parent = "r1", replyTo = "p1"))
            .copy(replyTarget = CommentReplyTarget("p1", "r1", "u", "U"))

        // removeComment doesn't rebuild the display items, so refreshItems is called to check
        // them.
        val noReply = state.removeComment("p1").refreshItems()
        assertEquals(listOf("p2"), noReply.replyStates.getValue("r1").loadedReplies.map { it.commentId })
        // Removing p1 brings r1's reply count back from 3 to 2.
        assertEquals(2, noReply.comments.first().repliesCount)
        // The reply target pointed at p1, so it is cleared together with p1.
        assertNull(noReply.replyTarget)
        // Removing a reply leaves the top-level total at 4.
        assertEquals(4, noReply.total)
        // r1 has no before or after counts, so no load rows appear, only the remaining reply.
        assertEquals(listOf("comment_r1", "reply_r1_p2", "comment_r2"), noReply.items.map { it.key })

        val noRoot = state.removeComment("r1")
        assertEquals(listOf("r2"), noRoot.comments.map { it.commentId })
        assertTrue(noRoot.replyStates.isEmpty())
        assertNull(noRoot.replyTarget)
        // Removing the root drops its thread and the target inside it, and the total falls from 4
        // to 3.
        assertEquals(3, noRoot.total)

        val other = state.removeComment("r2")
        // Removing an unrelated comment keeps the reply target, though the total still falls to 3.
        assertEquals("p1", other.replyTarget?.commentId)
        assertEquals(3, other.total)
    }

    @Test
    fun commentPayloadsMapToComments() {
        // This reply's local state is the lowercase string "fail".
        val reply = CommentDto("p1", null, "g", "r1", "r1", "u2", 2, "u2", 5L, CommentContentDto("hi"), 0, false, 0, localState = "fail")
        val root = CommentDto(
            "r1", "L1", "g", null, null, null, 1, "u1", 4L,
            CommentContentDto(
                "look", listOf("a1", "a2"),
                listOf(
                    UserAssetDto("a1", "comment_image", "https://x/a1.png", "image/png", 10, AssetAnimatedMetaDto(false, 100, null), AssetAnimatedMetaDto(true, 1, 50)),
                    UserAssetDto(assetId = "a2", assetUrl = "https://x/a2.gif", mimeType = "image/gif", fileSize = 20),
                ),
            ),
            3, true, 1, 0, 0, reply, "p1", "FAIL",
        ).toDomain()
        // The upper-case local state maps to Unknown, while the nested reply's lowercase "fail"
        // maps to Fail.
        assertEquals(CommentLocalState.Unknown, root.localState)
        assertEquals(CommentLocalState.Fail, root.previewReply!!.localState)
        // The nested preview reply keeps its own parent id through the mapping.
        assertEquals("r1", root.previewReply!!.parentCommentId)
        val (image, gif) = root.content.assets!!
        // The image's cover size and animated flag are read from its two meta objects, giving 100,
        // 50 and true.
        assertEquals(listOf<Any?>(100, 50, true), listOf(image.coverWidth, image.coverHeight, image.isAnimated))
        // An asset without a type, cover or meta maps to the type "unknown", no cover size and not
        // animated.
        assertEquals(listOf<Any?>("unknown", null, null, false), listOf(gif.assetType, gif.coverWidth, gif.coverHeight, gif.isAnimated))
        assertEquals(listOf("a1", "a2"), root.content.assetsIds)
        // Content with no assets maps to null, not to an empty list.
        assertNull(CommentDto("c", null, "g", null, null, null, 1, "u", 1L, CommentContentDto(), 0, false, 0).toDomain().content.assets)
    }

    /**
     * Builds a comment with only the fields a test cares about: level 1 without a parent and 2
     * with one, the reply-to id defaulting to the parent, and the text defaulting to the id.
     */
    private fun comment(
        id: String,
        parent: String? = null,
        replyTo: String? = parent,
        repliesCount: Int = 0,
        preview: Comment? = null,
        before: Int? = null,
        after: Int? = null,
        anchor: String? = null,
        text: String = id,
    ) = Comment(
        commentId = id, localCommentId = null, gameId = "g", replyToCommentId = replyTo, parentCommentId = parent, replyToUserId = null,
        level = if (parent == null) 1 else 2, createdBy = "u", createdAtTs = 1L, content = CommentContent(text, null, null),
        likesCount = 0, isLiked = false, repliesCount = repliesCount, previewReplyBeforeCount = before, previewReplyAfterCount = after,
        previewReply = preview, anchorCommentId = anchor, localState = CommentLocalState.Unknown,
    )
}
