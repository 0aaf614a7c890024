/*
 * Drives the feed's Compose screens inside a ComponentActivity and checks paging, scroll-to-top,
 * liking and the detail pager. Two tests load real feed data through the home view model and the
 * stub backend, then hand screenState to FeedHomeScreen. The detail test feeds FeedDetailsScreen
 * three hand-built items and records its callbacks in lists. The screens are found by text and by
 * content descriptions such as "Heart 15". The shot helper writes PNG captures of the window.
 */
package com.zalvinia.nexus.feed

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.FeedDetailsScreen
import com.zalvinia.nexus.FeedHomeScreen
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import com.zalvinia.nexus.ui.theme.CatnipsTheme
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
 * Native graphics mode makes drawing the decor view into a Bitmap produce real pixels for the
 * captures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Draws the whole window into an ARGB bitmap and writes it to /tmp with an s8- prefix. It does
     * not wait for idle first, so it captures whatever frame is current.
     */
    private fun shot(name: String) {
        val v = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        FileOutputStream("/tmp/s8-$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Asks the game detail use case directly, so the result reflects the backend, not the screen.
     * A failed result gives null.
     */
    private fun liked(gameId: String): Boolean? = runBlocking {
        (AppRuntimeGraph.getGameDetailUseCase()(gameId) as? AppResult.Success)?.value?.isLiked
    }

    /**
     * Starts from the placeholder and sets only the fields the detail screen shows, with likes at
     * zero.
     */
    private fun item(gameId: String, title: String, author: String) = FeedHomeItemUi.placeholder.copy(
        gameId = gameId, itemType = FeedItemType.CONTENT, title = title, authorName = author, likesCount = 0, likesText = "0",
    )

    @Test
    fun d1BrowsePageAndScrollToTop() {
        val home = AppRuntimeGraph.createHomeViewModel()
        // A null user id refreshes the feed as a guest.
        home.refreshFeed(null)
        // Waits until loading has ended and at least one entry has a game id, meaning real content
        // has replaced any placeholder.
        waitUntil(15_000, "feed") { home.screenState.value.let { !it.isFeedLoading && it.feed.items.any { i -> i.gameId != null } } }
        val items = home.screenState.value.feed.items
        // settled and loadMore are plain variables written by the callbacks. scrollTop is Compose
        // state, so changing it recomposes the screen.
        var settled = -1
        var loadMore = 0
        val scrollTop = mutableIntStateOf(0)
        rule.setContent {
            CatnipsTheme {
                val screen by home.screenState.collectAsState()
                FeedHomeScreen(
                    uiState = screen.feed,
                    onPageSettled = { settled = it },
                    scrollToTopSignal = scrollTop.intValue,
                    onLoadMore = { loadMore++ },
                )
            }
        }
        rule.waitUntil(5_000) { rule.onAllNodesWithText(items[0].authorName).fetchSemanticsNodes().isNotEmpty() }
        shot("feed-home")
        // Swiping from 70% to 10% of the height moves the pager by one page, which should settle
        // on index 1.
        rule.onRoot().performTouchInput { swipeUp(startY = height * 0.7f, endY = height * 0.1f) }
        rule.waitUntil(5_000) { settled == 1 }
        rule.onAllNodesWithText(items[1].title).onFirst()
        // Changing the signal value asks the screen to scroll back to the top, and it should
        // settle on page 0.
        scrollTop.intValue = 1
        rule.waitUntil(5_000) { settled == 0 }
        // A short feed asks for more from its first page when the backend says there is more.
        assertEquals(home.screenState.value.feed.canLoadMore, loadMore > 0)
    }

    @Test
    fun d3LikeFromTheActionBar() {
        // A fresh user has liked nothing, which lets the check below expect false before the
        // click.
        signUpNewUser()
        val me = AppRuntimeGraph.currentUserId()
        val home = AppRuntimeGraph.createHomeViewModel()
        // The feed is loaded for the signed-in user, so a like is sent on that user's behalf.
        home.refreshFeed(me)
        waitUntil(15_000, "feed") { home.screenState.value.let { !it.isFeedLoading && it.feed.items.any { i -> i.gameId != null } } }
        val first = home.screenState.value.feed.items.first()
        val gameId = first.gameId!!
        assertEquals(false, liked(gameId))
        rule.setContent {
            CatnipsTheme {
                val screen by home.screenState.collectAsState()
                FeedHomeScreen(uiState = screen.feed, onLikeRequested = { id, target -> home.setLike(id, target) })
            }
        }
        // The heart's content description carries the current like text, so it finds the heart of
        // the first item.
        rule.onAllNodesWithContentDescription("Heart ${first.likesText}").onFirst().performClick()
        // First waits for the backend to record the like, then for the heart to show the count
        // plus one.
        rule.waitUntil(10_000) { liked(gameId) == true }
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Heart ${first.likesCount + 1}").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun d9DetailPagerWithPageTitleCommentsAndGuestLike() {
        // The three items get comment texts 1 to 3 and like counts 5, 15 and 25, so each page's
        // labels are distinct.
        val items = listOf(item("g-cat-jump", "Cat Jump", "ava"), item("g-maze-run", "Maze Run", "cleo"), item("g-star-catch", "Star Catcher", "ben"))
            .mapIndexed { i, it -> it.copy(commentsText = "${i + 1}", likesText = "${i * 10 + 5}", likesCount = i * 10 + 5) }
        val comments = mutableListOf<String>()
        val likes = mutableListOf<String?>()
        rule.setContent {
            CatnipsTheme {
                FeedDetailsScreen(
                    items = items,
                    initialPage = 1,
                    onBack = {},
                    onCommentsRequested = { comments += it },
                    onItemLike = { likes += it.gameId },
                    currentUserId = null,
                    showPageIndicator = true,
                )
            }
        }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("2 of 3").fetchSemanticsNodes().isNotEmpty() }
        shot("feed-details")
        rule.onAllNodesWithContentDescription("Comment ${items[1].commentsText}").onFirst().performClick()
        rule.onAllNodesWithContentDescription("Heart 15").onFirst().performClick()
        rule.waitForIdle()
        assertEquals(listOf("g-maze-run"), comments)
        // A guest's like is only reported, so the caller can ask for sign-in; nothing is sent.
        assertEquals(listOf<String?>("g-maze-run"), likes)
        // For a guest, the heart must stay at 15, so no count is added on the screen.
        assertTrue(rule.onAllNodesWithContentDescription("Heart 16").fetchSemanticsNodes().isEmpty())
    }
}
