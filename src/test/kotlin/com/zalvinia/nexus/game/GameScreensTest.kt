/*
 * Renders the game details and result routes in Compose under Robolectric and drives them through
 * semantics nodes, then checks the outcome through use cases. readyGame creates a game with the
 * create view model and polls the detail use case until the generator reports COMPLETED. Each
 * route gets a placeholder feed item holding only a game id, so the title and caption on screen
 * must come from the route's own load. shot draws the window into a PNG file so the rendered
 * screen can be looked at.
 */
package com.zalvinia.nexus.game

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.GameDetailsRoute
import com.zalvinia.nexus.GameResultRoute
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.waitUntil
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameScreensTest {
    /**
     * Hosts the routes in a plain ComponentActivity; setContent in each test places the route
     * under test.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Draws the decor view into an ARGB bitmap of the same size and writes it as a full-quality
     * PNG; the NATIVE graphics mode on the class is what makes Robolectric draw real pixels.
     */
    private fun shot(name: String) {
        val v = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        FileOutputStream("/tmp/s8-$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Title and author are blanked so any text that appears must come from loading the game.
     */
    private fun item(gameId: String) = FeedHomeItemUi.placeholder.copy(
        gameId = gameId, itemType = FeedItemType.CONTENT, title = "", authorName = "",
    )

    /**
     * Returns null when the call fails instead of throwing, so a poll on it keeps trying.
     */
    private fun status(gameId: String) = runBlocking {
        (AppRuntimeGraph.getGameDetailUseCase()(gameId) as? AppResult.Success)?.value?.status
    }

    /** A new game of the signed-in user, made by the generator and ready to post. */
    private fun readyGame(prompt: String): String {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromBlocks(
            listOf(buildJsonObject {
                put("type", JsonPrimitive("text")); put("data", buildJsonObject { put("content", JsonPrimitive(prompt)) })
            }),
            GameCreationScene.MakeAlive,
        )
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        val id = create.uiState.value.createdGameId!!
        // Allows 30 seconds, longer than the other waits, because the generator has to finish.
        waitUntil(30_000, "game ready") { status(id) == GameStatus.COMPLETED }
        return id
    }

    @Test
    fun e1DetailsShowTheLoadedGame() {
        rule.setContent {
            CatnipsTheme { GameDetailsRoute(initialItem = item("g-star-catch"), onBack = {}, onPublished = {}, onCommentsRequested = {}) }
        }
        // Waits up to 10 seconds for the seeded title, which only appears once the route has
        // loaded the game.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Star Catcher").fetchSemanticsNodes().isNotEmpty() }
        shot("game-details")
        rule.onAllNodesWithText("Game").onFirst()
    }

    @Test
    fun e6ResultLoadsTheCaptionAndPosts() {
        signUpNewUser()
        val id = readyGame("Balloons rise, tap to pop")
        // Counts calls to onPublished, so the test can check that it fires exactly once.
        var published = 0
        rule.setContent {
            CatnipsTheme { GameResultRoute(initialItem = item(id), onClose = {}, onEditChat = {}, onPublished = { published++ }) }
        }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Your result").fetchSemanticsNodes().isNotEmpty() }
        shot("game-result")
        // The generator's title fills the caption once the game loads, and Post posts it.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Title:", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // assertIsEnabled fails the test if Post is still disabled, for example while the caption
        // is empty.
        rule.onNode(hasText("Post") and hasClickAction()).assertIsEnabled().performClick()
        rule.waitUntil(10_000) { published == 1 }
        // Read straight from the use case, so the check is against stored state rather than screen
        // state.
        assertEquals(GameStatus.PUBLISHED, status(id))
    }

    @Test
    fun e3d10PublishWithACaptionPutsTheGameOnTopOfTheFeed() {
        signUpNewUser()
        val id = readyGame("Paper planes glide between clouds")
        // The home view model is created before publishing, and its feed is read at the end
        // without a refresh.
        val home = AppRuntimeGraph.createHomeViewModel()
        var published = 0
        rule.setContent {
            CatnipsTheme {
                GameDetailsRoute(initialItem = item(id), onBack = {}, onPublished = { published++ }, onCommentsRequested = {}, startOnPublish = true)
            }
        }
        // The caption starts as the generator's title once the game loads.
        val generated = runBlocking { (AppRuntimeGraph.getGameDetailUseCase()(id) as AppResult.Success).value.title!! }
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText(generated)).fetchSemanticsNodes().isNotEmpty() }
        // onNode expects exactly one text field, so a second editable field on the publish step
        // would fail the test here.
        rule.onNode(hasSetTextAction()).performTextReplacement("Cloud Gliders")
        rule.onNode(hasText("Post") and hasClickAction()).performClick()
        // The answer comes back on the main looper, and the completion effect needs a frame.
        waitUntil(message = "published") { rule.mainClock.advanceTimeBy(100); published == 1 }
        assertEquals(GameStatus.PUBLISHED, status(id))
        val top = home.screenState.value.feed.items.first()
        // The first feed item must be this game, shown under the caption that was typed rather
        // than the generated title.
        assertEquals(id to "Cloud Gliders", top.gameId to top.title)
    }
}
