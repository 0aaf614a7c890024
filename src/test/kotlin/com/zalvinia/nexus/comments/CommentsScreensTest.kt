/*
 * Drives the comments screen end to end under Robolectric. Each test signs up a fresh user, often
 * creates a fresh game so the list starts empty, and composes CommentsRoute in the rule's
 * activity. It then acts through the Compose semantics tree and confirms the stored result through
 * a separately created comments view model. The route's navigation callbacks are collected into an
 * Opened record, so reports, profile opens and remixes can be asserted without real navigation.
 * The seeded game "g-cat-jump" supplies comments written by another user.
 */
package com.zalvinia.nexus.comments

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasSetTextAction
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.CommentsRoute
import com.zalvinia.nexus.PendingCommentMedia
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.comments.domain.model.UserAsset
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.waitUntil
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Bitmap and Canvas draw real pixels, which screenshot and the JPEG
 * written in f4 depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentsScreensTest {

    /**
     * The rule hosts an empty ComponentActivity and accepts a single setContent per test, so each
     * test calls open at most once.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Filled by the route's callbacks on the UI thread as the user taps, and read by the test
     * after a rule.waitUntil has seen a list grow.
     */
    private class Opened(val userId: String, val reports: MutableList<ReportTarget>, val profiles: MutableList<String>, val remixes: MutableList<UserAsset>)

    /**
     * The !! fails the test at once if sign-up left no current user.
     */
    private fun newUser(): String = signUpNewUser().state.value.currentUser!!.id

    /** A fresh game of the signed-in user, without comments. */
    private fun freshGame(prompt: String): String {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromPrompt(prompt)
        // A non-null createdGameId is the only signal that creation finished; the read below
        // relies on it staying set.
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        return create.uiState.value.createdGameId!!
    }

    private fun open(gameId: String, userId: String, media: PendingCommentMedia? = null): Opened {
        val opened = Opened(userId, mutableListOf(), mutableListOf(), mutableListOf())
        rule.setContent {
            CatnipsTheme {
                // The positional arguments are the game id, the author name (which shows up in the
                // composer placeholder "Add a comment for Author…"), the user id and the pending
                // media. Four callbacks follow: the second collects report targets, the third
                // collects profile ids, and the first and fourth do nothing.
                CommentsRoute(
                    gameId, "Author", userId, media, {},
                    { opened.reports += it }, { opened.profiles += it }, {},
                    onRemix = { opened.remixes += it },
                )
            }
        }
        return opened
    }

    /**
     * Polls the semantics tree for up to 15 seconds and throws on timeout. Substring matching lets
     * "Reply to …" labels match whatever name follows.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Builds a new view model on every call, so it reads stored comments rather than the screen's
     * own list. Loaded means not loading with a total of zero or more. Callers that wrap it in
     * waitUntil therefore reload on every poll.
     */
    private fun comments(gameId: String) = AppRuntimeGraph.createCommentsViewModel().also { vm ->
        vm.loadComments(gameId, isRefresh = true)
        waitUntil(message = "comments reloaded") { !vm.uiState.value.isLoading && vm.uiState.value.total >= 0 }
    }

    /**
     * coerceAtLeast(1) keeps createBitmap from throwing when the decor view has no size yet. The
     * PNG under /tmp is overwritten on each run.
     */
    private fun screenshot(name: String) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File("/tmp/$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Assumes exactly one text field on screen, since onNode fails when several nodes match.
     */
    private fun post(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Post").performClick()
    }

    @Test
    fun f1ListOfAGame() {
        val me = newUser()
        open("g-cat-jump", me)
        waitForText("So fun!")
        rule.onNodeWithText("Got to 42 boxes.").assertExists()
        rule.onNodeWithText("Add a comment for Author…").assertExists()
        screenshot("s9-comments")
    }

    @Test
    fun f2SuggestedTagsOnEmptyList() {
        val me = newUser()
        val game = freshGame("A quiet pond with frogs")
        open(game, me)
        waitForText("No comments yet")
        waitForText("Beat my score!")
        rule.onNodeWithText("Beat my score!").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("No comments yet").fetchSemanticsNodes().isEmpty() }
        waitUntil(message = "tag posted") { comments(game).uiState.value.comments.any { it.content.text == "Beat my score!" } }
    }

    @Test
    fun f3PostTextComment() {
        val me = newUser()
        val game = freshGame("A kite over the hills")
        open(game, me)
        waitForText("No comments yet")
        post("What a breeze")
        waitForText("What a breeze")
        // The text shows up while its "Posting…" mark is still on screen. Waiting for the mark to
        // go means the post finished before the stored list is read.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Posting…").fetchSemanticsNodes().isEmpty() }
        // Exactly one comment is expected because the game was created without any.
        assertEquals(listOf("What a breeze"), comments(game).uiState.value.comments.map { it.content.text })
    }

    @Test
    fun f5ReplyToAComment() {
        val me = newUser()
        val game = freshGame("A snail races a leaf")
        val vm = AppRuntimeGraph.createCommentsViewModel()
        var done = false
        // The seed comment is posted before the screen opens, so it appears on the first load; the
        // callback sets done once it is stored.
        vm.addTextComment(game, "First!", me) { done = true }
        waitUntil(message = "seed comment") { done }
        open(game, me)
        waitForText("First!")
        rule.onNodeWithText("Reply").performClick()
        waitForText("Reply to", substring = true)
        post("Second!")
        waitForText("Second!")
        // A stored reply either raises the total to 2 or shows only as the parent's previewReply,
        // so either outcome passes.
        waitUntil(message = "reply stored") {
            val state = comments(game).uiState.value
            state.total == 2 || state.comments.any { it.previewReply?.content?.text == "Second!" }
        }
    }

    @Test
    fun f6LikeAComment() {
        val me = newUser()
        val game = freshGame("A fox counts stars")
        val vm = AppRuntimeGraph.createCommentsViewModel()
        var done = false
        vm.addTextComment(game, "Twinkle", me) { done = true }
        waitUntil(message = "seed comment") { done }
        open(game, me)
        waitForText("Twinkle")
        // A fresh comment shows its like count as "0", and tapping the count toggles the like. The
        // "0" leaves the tree when the count turns to 1. This relies on no other node reading "0".
        rule.onNodeWithText("0").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("0").fetchSemanticsNodes().isEmpty() }
        // single() also asserts that the game still has exactly one comment.
        waitUntil(message = "like stored") { comments(game).uiState.value.comments.single().isLiked }
    }

    @Test
    fun f7DeleteOwnComment() {
        val me = newUser()
        val game = freshGame("A whale sings at dawn")
        open(game, me)
        waitForText("No comments yet")
        post("Gone soon")
        waitForText("Gone soon")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Posting…").fetchSemanticsNodes().isEmpty() }
        // A long press on one's own comment opens a menu offering Delete. Deleting it brings back
        // the empty state, and the stored total becomes 0.
        rule.onNodeWithText("Gone soon").performTouchInput { longClick() }
        rule.onNodeWithText("Delete").performClick()
        waitForText("No comments yet")
        assertEquals(0, comments(game).uiState.value.total)
    }

    @Test
    fun f9ReportSomeoneElsesComment() {
        val me = newUser()
        val opened = open("g-cat-jump", me)
        waitForText("So fun!")
        // On another user's comment the menu offers Report. That hands a ReportTarget of kind
        // Comment, carrying the comment's id, to the route's callback.
        rule.onNodeWithText("So fun!").performTouchInput { longClick() }
        rule.onNodeWithText("Report").performClick()
        rule.waitUntil(5_000) { opened.reports.isNotEmpty() }
        assertEquals(ReportTarget.Kind.Comment, opened.reports.single().kind)
        assertTrue(opened.reports.single().id.isNotBlank())
    }

    @Test
    fun f8MediaViewerOpensFromTheCommentAndRemixes() {
        val me = newUser()
        val game = freshGame("Kites over a windy hill")
        // Takes the first meme of recommended page 1 with size 20; the cast fails the test if the
        // use case fails.
        val meme = runBlocking { (AppRuntimeGraph.getRecommendedMemesUseCase()(1, 20) as AppResult.Success).value.items.first() }
        val vm = comments(game)
        vm.addAssetComment(game, meme.assetId, "windy!", me)
        // Waits for both the single comment and isSending turning false, so the screen opened next
        // loads the stored asset comment.
        waitUntil(message = "meme comment") { vm.uiState.value.comments.size == 1 && !vm.uiState.value.isSending }
        val opened = open(game, me)
        // The meme sits under the comment's text; tapping it opens the viewer, whose bar offers a reply to the author.
        waitForText("windy!")
        // The unmerged tree is needed because the text node is merged into its comment row in the
        // merged tree.
        val text = rule.onNodeWithText("windy!", useUnmergedTree = true).getBoundsInRoot()
        // A tap 40 dp right of the text's left edge and 50 dp below its bottom lands on the meme.
        // The dp offsets are converted to pixels inside the touch scope.
        rule.onRoot().performTouchInput { click(Offset((text.left + 40.dp).toPx(), (text.bottom + 50.dp).toPx())) }
        waitForText("Reply to", substring = true)
        // Several nodes read "Remix"; onLast takes the last one in tree order, which the test
        // expects to be the viewer's.
        rule.onAllNodesWithText("Remix").onLast().performClick()
        rule.waitUntil(5_000) { opened.remixes.isNotEmpty() }
        assertEquals(meme.assetId, opened.remixes.single().assetId)
    }

    @Test
    fun f10CommentersAvatarOpensTheirProfile() {
        val opened = open("g-cat-jump", newUser())
        waitForText("So fun!")
        // The avatar sits left of the author's name, 12 dp apart, 32 dp wide, at the row's top.
        val name = rule.onNodeWithText("Ben", useUnmergedTree = true).getBoundsInRoot()
        // With a 32 dp avatar ending 12 dp left of the name, the avatar spans name.left − 44 dp to
        // name.left − 12 dp. So −28 dp is its horizontal centre, and top + 16 dp is half its
        // height.
        rule.onRoot().performTouchInput { click(Offset((name.left - 28.dp).toPx(), (name.top + 16.dp).toPx())) }
        rule.waitUntil(5_000) { opened.profiles.isNotEmpty() }
        // Exactly one profile open, carrying the seeded commenter's id.
        assertEquals(listOf("u-ben"), opened.profiles)
    }

    @Test
    fun f4HandedOverPictureIsUploadedAndPosted() {
        val me = newUser()
        val game = freshGame("Snowballs roll downhill")
        // A snapshot handed over from the share-media screen waits over the composer.
        val file = File(rule.activity.cacheDir, "snapshot.jpg")
        // A 4×4 JPEG in the cache directory is enough; only a file to upload is needed, not its
        // content.
        FileOutputStream(file).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        open(game, me, PendingCommentMedia(file.path, isVideo = false))
        // No text is typed, so the pending picture alone makes the post.
        rule.onNodeWithText("Post").performClick()
        // A single stored comment whose content lists at least one asset shows the file was
        // uploaded and attached.
        waitUntil(message = "picture comment") { comments(game).uiState.value.comments.singleOrNull()?.content?.assets?.isNotEmpty() == true }
    }
}
