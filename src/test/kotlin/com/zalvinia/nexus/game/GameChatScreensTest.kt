/*
 * Renders GameChatRoute inside the app theme in a Robolectric activity sized 400 by 860 dp, and
 * drives it like a user against the test backend, finding things mostly by visible text. Games are
 * created through the view model first, then showChat sets the content. The route's open, preview
 * and publish callbacks store their feed item in fields the tests check. awaitText polls the
 * unmerged semantics tree for up to 20 seconds and saves a screenshot before failing. The composer
 * is a View, so its text is set by walking the view tree, and its send button is found by size and
 * position.
 */
package com.zalvinia.nexus.game

import android.net.ConnectivityManager
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.GameChatRoute
import com.zalvinia.nexus.RichTextEditText
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.waitUntil
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The generation chat as the user sees it, driven through GameChatRoute against the backend replacement. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class GameChatScreensTest {

    /**
     * Hosts a plain ComponentActivity; each test sets its content through showChat.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * These fields are set by the route's callbacks and stay null until the route calls them.
     */
    private var preview: FeedHomeItemUi? = null
    private var publish: FeedHomeItemUi? = null
    private var opened: FeedHomeItemUi? = null

    @Test
    fun g3ChatShowsHistoryThenLiveStageAndReconnects() {
        signUpNewUser()
        val id = createGame("A snail races a leaf")
        showChat(id)
        // History: the user's own prompt; live: the generator's questions arrive on the open stream.
        awaitText("A snail races a leaf")
        awaitText("Skip for me")
        screenshot("chat-question")
        // A dropped stream is reopened when the network comes back.
        TestBackend.server.dropStreams(id)
        waitUntil(message = "stream dropped") { TestBackend.server.openStreams(id) == 0 }
        val connectivity = rule.activity.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback is told a network is available. This repeats on each
        // poll until the server sees an open stream for the game again.
        waitUntil(message = "stream reopened") {
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            TestBackend.server.openStreams(id) > 0
        }
    }

    @Test
    fun g4SendTurnFromComposer() {
        signUpNewUser()
        val id = createGame("A duck paddles", GameCreationScene.MakeAlive)
        showChat(id)
        // MakeAlive goes straight to a generation, so the ready text appears without questions.
        awaitText("All set! Your post is ready.")
        typeInEditor("Make the pond bigger")
        sendButton().performClick()
        // The turn reaches the backend and comes back in the history as the user's message.
        awaitText("Make the pond bigger")
        // This text appears while the new turn's generation runs, which shows the turn reached the
        // backend.
        awaitText("Close and notify me")
    }

    @Test
    fun g5SkipQuestionsWhileInputLocked() {
        signUpNewUser()
        showChat(createGame("A maze with a dog"))
        awaitText("Skip for me")
        // While the generator asks, the composer offers no send.
        typeInEditor("ignored while asking")
        // sendButton fails its check when no 40 dp square clickable exists. runCatching turns that
        // failure into proof that send is absent while questions are asked.
        assertTrue(runCatching { sendButton() }.isFailure)
        rule.onNodeWithText("Skip for me").performClick()
        awaitText("Key screens")
        awaitText("Create post")
    }

    @Test
    fun g6RegenerateDesignFromStage() {
        signUpNewUser()
        val id = createGame("A rocket dodges stars")
        showChat(id)
        toDesign()
        val before = designImages(id)
        // The regenerate prompt is a Compose text field. onNode needs exactly one match, so this
        // finds it without any index.
        rule.onNode(hasSetTextAction() and !hasText("Make the rocket red")).performScrollTo().performTextInput("Make the rocket red")
        rule.onNodeWithText("Regenerate").performScrollTo().performClick()
        // The request reaches the backend: a fresh load of the chat shows other key screens.
        rule.waitUntil(20_000) { designImages(id).let { it.isNotEmpty() && it != before } }
        awaitText("Regenerate")
    }

    private fun designImages(gameId: String): List<String?> {
        // A throwaway view model loads the game. Key screen URLs are listed in message order, then
        // item order.
        val chat = AppRuntimeGraph.createGameChatViewModel()
        chat.load(gameId)
        waitUntil(message = "chat loaded") { chat.uiState.value.let { !it.isLoadingGame && !it.isRefreshing && it.messages.isNotEmpty() } }
        return chat.uiState.value.messages.mapNotNull { it.design }.flatMap { d -> d.items.map { it.imageUrl } }
    }

    @Test
    fun g7CreatePostFollowedToResult() {
        signUpNewUser()
        showChat(createGame("A penguin slides"))
        toDesign()
        // The button may sit below the visible list at this height, so it is scrolled into view
        // first.
        rule.onNodeWithText("Create post").performScrollTo().performClick()
        awaitText("Close and notify me")
        awaitText("All set! Your post is ready.")
        screenshot("chat-result")
    }

    @Test
    fun g8RetryFailedThenCancelRunning() {
        signUpNewUser()
        showChat(createGame("A game that will fail at first", GameCreationScene.MakeAlive))
        // This prompt fails first in the test backend, so the retry button appears.
        awaitText("Try again")
        rule.onNodeWithText("Try again").performClick()
        awaitText("All set! Your post is ready.")
        typeInEditor("Add a second level")
        sendButton().performClick()
        awaitText("Close and notify me")
        // While generating the same button stops the generation.
        sendButton().performClick()
        awaitText("Generation cancelled")
    }

    @Test
    fun g9LongPressCopiesMessage() {
        signUpNewUser()
        showChat(createGame("A cat naps in the sun"))
        awaitText("A cat naps in the sun")
        // Only the clickable node carrying the text takes the long press. The check then reads the
        // system clipboard.
        rule.onNode(hasText("A cat naps in the sun") and hasClickAction()).performTouchInput { longClick() }
        rule.waitForIdle()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("A cat naps in the sun", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun g10OpenPreviewAndPublishFromChat() {
        signUpNewUser()
        val id = createGame("A fox jumps logs", GameCreationScene.MakeAlive)
        showChat(id)
        awaitText("All set! Your post is ready.")
        // The Post button calls the publish callback with the route's feed item.
        rule.onNodeWithText("Post").performClick()
        assertEquals(id, publish?.gameId)
        // The finished card opens the preview.
        clickCompletedCard()
        assertEquals(id, preview?.gameId)
    }

    @Test
    fun i3MakeCopyOpensChatOfCopy() {
        signUpNewUser()
        // copyMode shows a Make a copy action on an existing backend game.
        showChat("g-star-catch", copyMode = true)
        awaitText("Make a copy")
        // Waits until the button is present, clickable and enabled before clicking it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Make a copy") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Make a copy") and hasClickAction()).performClick()
        try {
            // opened is set from a callback rather than by the semantics tree, so it is polled by
            // hand every 20 ms for up to 20 seconds. A failure adds a screenshot and the latest
            // toast text.
            val end = System.currentTimeMillis() + 20_000
            while (opened == null) {
                rule.waitForIdle()
                check(System.currentTimeMillis() < end) { "copy not opened" }
                Thread.sleep(20)
            }
        } catch (e: Throwable) {
            screenshot("fail-copy")
            throw AssertionError("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e)
        }
        // The opened chat belongs to a new game id: the copy, not the source.
        assertNotEquals("g-star-catch", opened!!.gameId)
    }

    // --- helpers -------------------------------------------------------------------------------

    private fun createGame(prompt: String, scene: GameCreationScene? = null): String {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromBlocks(
            listOf(buildJsonObject {
                put("type", "text")
                put("data", buildJsonObject { put("content", prompt) })
            }),
            scene,
        )
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null || create.uiState.value.error != null }
        return create.uiState.value.createdGameId!!
    }

    private fun showChat(gameId: String, copyMode: Boolean = false) {
        // Only gameId varies between tests; the other fields are fixed placeholders.
        val item = FeedHomeItemUi(
            gameId = gameId, authorName = "me", authorAvatarUrl = null, title = "My game", subtitle = "", htmlUrl = null,
            coverUrl = null, likesCount = 0, commentsCount = 0, remixCount = null, likesText = "0", commentsText = "0",
            isLiked = false, remixAvatarUrls = emptyList(), hasRemixAssets = false, canJoinRelay = false,
            relayAvatarUrls = emptyList(), canFollowAuthor = false,
        )
        rule.setContent {
            CatnipsTheme {
                // The third callback records the opened game, the fourth the preview, the fifth
                // the publish; the second does nothing.
                GameChatRoute(item, {}, { opened = it }, { preview = it }, { publish = it }, copyMode)
            }
        }
    }

    private fun toDesign() {
        awaitText("Skip for me")
        rule.onNodeWithText("Skip for me").performClick()
        awaitText("Create post")
    }

    private fun awaitText(text: String) {
        try {
            // The unmerged tree also finds text inside merged clickable nodes.
            rule.waitUntil(20_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: Throwable) {
            // The screenshot name uses the first 12 characters of the text, with spaces turned
            // into underscores.
            screenshot("fail-" + text.take(12).replace(' ', '_'))
            throw AssertionError("no \"$text\" on screen", e)
        }
    }

    private fun typeInEditor(text: String) {
        // The text is set on the UI thread, then the rule idles so the composer's state sees it
        // before the next step.
        rule.runOnUiThread { findEditor(rule.activity.window.decorView)!!.setText(text) }
        rule.waitForIdle()
    }

    /**
     * Depth-first search of the view tree that returns the first RichTextEditText found, or null.
     */
    private fun findEditor(view: View): RichTextEditText? = when (view) {
        is RichTextEditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditor(view.getChildAt(it)) }
        else -> null
    }

    /** The composer's round send/stop button: the one 40 dp square clickable. */
    private fun sendButton(): SemanticsNodeInteraction {
        // 40 dp is converted to pixels with the screen density. isSquareOf allows 1.5 px either
        // way.
        val size = 40f * rule.activity.resources.displayMetrics.density
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // The bottom-most one, below the message list.
        val index = nodes.indices.filter { nodes[it].boundsInRoot.isSquareOf(size) }.maxByOrNull { nodes[it].boundsInRoot.top } ?: -1
        check(index >= 0) { "no send button" }
        return rule.onAllNodes(hasClickAction())[index]
    }

    private fun Rect.isSquareOf(size: Float) = kotlin.math.abs(width - size) < 1.5f && kotlin.math.abs(height - size) < 1.5f

    private fun clickCompletedCard() {
        val text = rule.onAllNodesWithText("All set! Your post is ready.").fetchSemanticsNodes().first().boundsInRoot
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // The card is the clickable just below the stage title.
        val index = nodes.indexOfFirst { it.boundsInRoot.top >= text.bottom - 1f && it.boundsInRoot.top - text.bottom < 60f * rule.activity.resources.displayMetrics.density }
        check(index >= 0) { "no completed card" }
        rule.onAllNodes(hasClickAction())[index].performClick()
        rule.waitForIdle()
    }

    private fun screenshot(name: String) {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // The bitmap matches the decor view's size, is drawn on the UI thread and saved as a PNG
        // at quality 100.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("/tmp/s10-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
