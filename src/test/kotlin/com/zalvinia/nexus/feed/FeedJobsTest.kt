/*
 * Runs the home feed view model against the in-process stub backend. Each test signs up a new user
 * and builds HomeViewModel instances from AppRuntimeGraph, then waits until refreshFeed has
 * produced a session containing game items. Two view models for the same user check that likes and
 * follows made in one reach the other through an event bus. reloadedHome reads back what the
 * server kept. FeedHooks is shared stub state that tests set or read and must reset, as the
 * finally block and stats.clear do.
 */
package com.zalvinia.nexus.feed

import android.os.Looper
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedHomePagingMode
import com.zalvinia.nexus.feed.presentation.FeedPublishedBus
import com.zalvinia.nexus.home.presentation.HomeViewModel
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.stubs.backend.FeedHooks
import com.zalvinia.nexus.waitUntil
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {

    @Test
    fun d1HomeFeedPagesAndRefreshes() {
        val userId = signedInUserId()
        // 21 published games exceed one page of 20, so the first snapshot page reports
        // canLoadMore.
        ensureFeedDeeperThanOnePage()
        val home = loadedHome(userId)
        val first = home.screenState.value
        assertEquals(FeedHomePagingMode.SNAPSHOT, first.feed.pagingMode)
        assertNotNull(first.feed.snapshotId)
        assertTrue(first.feed.canLoadMore)
        val firstCount = first.feed.items.size

        home.loadMoreFeed(userId)
        waitUntil(message = "second snapshot page") { home.screenState.value.feed.items.size > firstCount && !home.screenState.value.isFeedLoadingMore }
        val paged = home.screenState.value.feed
        // Paging adds no duplicate game ids and keeps the first page as an unchanged prefix.
        assertEquals(paged.items.size, paged.items.map { it.gameId }.distinct().size)
        assertEquals(first.feed.items.map { it.gameId }, paged.items.take(firstCount).map { it.gameId })

        home.refreshFeed(userId)
        // A new session id marks a finished refresh. The new snapshot holds only its first page,
        // hence fewer items than after paging.
        waitUntil(message = "refresh") { home.screenState.value.feed.feedSessionId != paged.feedSessionId && !home.screenState.value.isFeedLoading }
        val refreshed = home.screenState.value.feed
        assertNotEquals(paged.snapshotId, refreshed.snapshotId)
        assertTrue(refreshed.items.size < paged.items.size)

        // Snapshot creation gone (503): the first page falls back to the paged feed items.
        FeedHooks.snapshotFailure = 503
        try {
            home.refreshFeed(userId)
            // The runtime fallback shows no error message. It loads page 1 and sets nextPage to 2,
            // which the next loadMoreFeed raises to 3.
            waitUntil(message = "runtime fallback") { home.screenState.value.feed.pagingMode == FeedHomePagingMode.RUNTIME && !home.screenState.value.isFeedLoading }
            val runtime = home.screenState.value
            assertNull(runtime.feedErrorMessage)
            assertEquals(2, runtime.feed.nextPage)
            assertTrue(runtime.feed.canLoadMore)
            val runtimeCount = runtime.feed.items.size
            home.loadMoreFeed(userId)
            waitUntil(message = "runtime page 2") { home.screenState.value.feed.nextPage == 3 && !home.screenState.value.isFeedLoadingMore }
            assertTrue(home.screenState.value.feed.items.size > runtimeCount)
        } finally {
            // Reset even when an assertion fails, so later tests get snapshots again.
            FeedHooks.snapshotFailure = null
        }
    }

    @Test
    fun d3LikeAndUnlikeFromTheFeed() {
        val userId = signedInUserId()
        val home = loadedHome(userId)
        val other = loadedHome(userId)
        val item = home.screenState.value.feed.items.first { it.gameId == "g-cat-jump" }
        assertFalse(item.isLiked)
        val before = item.likesCount

        home.setLike("g-cat-jump", true)
        // setLike updates the count at once, without waiting for the server.
        assertEquals(before + 1, home.item("g-cat-jump").likesCount)
        // The second view model follows through the event bus.
        waitUntil(message = "like synced") { other.item("g-cat-jump").isLiked && other.item("g-cat-jump").likesCount == before + 1 }
        assertTrue(home.item("g-cat-jump").isLiked)
        // A reload confirms that the server stored the like.
        assertTrue(reloadedHome(userId).item("g-cat-jump").isLiked)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the self-event guard lapses
        // Unliking must bring both view models back to the original count.
        home.setLike("g-cat-jump", false)
        waitUntil(message = "unlike synced") { !other.item("g-cat-jump").isLiked && other.item("g-cat-jump").likesCount == before }
        assertFalse(home.item("g-cat-jump").isLiked)
        assertEquals(before, home.item("g-cat-jump").likesCount)
    }

    @Test
    fun d4FollowTheAuthorFromTheFeed() {
        val userId = signedInUserId()
        val home = loadedHome(userId)
        val other = loadedHome(userId)
        // The pinned game by Ava heads every first page.
        assertTrue(home.item("g-cat-jump").canFollowAuthor)

        // Following by author id clears canFollowAuthor at once on every item by that author.
        home.setFollowAuthor("u-ava")
        assertFalse(home.item("g-cat-jump").canFollowAuthor)
        waitUntil(message = "follow synced") { !other.item("g-cat-jump").canFollowAuthor }
        // The server keeps it: a fresh load shows the author as followed, and only her.
        val fresh = reloadedHome(userId).screenState.value.feed.items
        assertTrue(fresh.filter { it.authorId == "u-ava" }.none { it.canFollowAuthor })
        // Items without a gameId are left out of the check.
        assertTrue(fresh.filter { it.gameId != null && it.authorId != "u-ava" }.all { it.canFollowAuthor })
    }

    @Test
    fun d5FeedStatsReported() {
        val userId = signedInUserId()
        val home = loadedHome(userId)
        val feed = home.screenState.value.feed
        // Destructures the first two content items and fails if there are fewer than two.
        val (seen, touched) = feed.items.filter { it.itemType == FeedItemType.CONTENT }.take(2)
        FeedHooks.stats.clear()

        home.reportFeedImpression(seen)
        home.reportFeedInteraction(touched, FeedGestureType.SWIPE)
        // Three events: an impression for seen, then an impression and an interaction for touched.
        waitUntil(message = "stats") { FeedHooks.stats.size == 3 }
        // Each event is reduced to its event_type, content_id and gesture_type, with null for a
        // missing key.
        val sent = FeedHooks.stats.map { e -> listOf("event_type", "content_id", "gesture_type").map { e[it]?.jsonPrimitive?.content } }
        assertTrue(listOf("effective_impression", seen.gameId, null) in sent)
        // The impression of the touched item goes out before its interaction.
        assertEquals(
            listOf(listOf("effective_impression", touched.gameId, null), listOf("effective_interaction", touched.gameId, "swipe")),
            sent.filter { it[1] == touched.gameId },
        )
        FeedHooks.stats.forEach { e ->
            assertEquals(feed.feedSessionId, e["feed_session_id"]?.jsonPrimitive?.content)
            assertEquals(feed.snapshotId, e["snapshot_id"]?.jsonPrimitive?.content)
            assertEquals("content", e["item_type"]?.jsonPrimitive?.content)
        }

        // An accepted impression is not reported twice in the same session.
        home.reportFeedImpression(seen)
        // Idling, sleeping and idling again gives any delayed send time to be recorded before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, FeedHooks.stats.size)
    }

    @Test
    fun d10JustPublishedGameAtTheTop() {
        val userId = signedInUserId()
        val home = loadedHome(userId)
        // feedJumpTopTick counts jump-to-top requests; a head insert must raise it by exactly 1.
        val tick = home.screenState.value.feedJumpTopTick
        val gameId = runBlocking { remixAndPublish("g-maze-run", "Fresh off the press") }

        // As the publish screen does: the published item goes to the bus once the publish succeeds.
        FeedPublishedBus.publish(home.item("g-cat-jump").copy(gameId = gameId, title = "Fresh off the press", authorId = userId))
        waitUntil(message = "head insert") { home.screenState.value.feed.items.first().gameId == gameId }
        val state = home.screenState.value
        assertEquals(gameId, state.feed.selectedItem.gameId)
        assertEquals(tick + 1, state.feedJumpTopTick)
        // The published game appears exactly once in the list.
        assertEquals(1, state.feed.items.count { it.gameId == gameId })
        // The server has it too.
        assertTrue(reloadedHome(userId).screenState.value.feed.items.any { it.gameId == gameId && it.title == "Fresh off the press" })
    }

    /**
     * first throws if the game is not among the loaded items, failing the test.
     */
    private fun HomeViewModel.item(gameId: String): FeedHomeItemUi =
        screenState.value.feed.items.first { it.gameId == gameId }

    private fun signedInUserId(): String {
        val auth = signUpNewUser()
        return auth.state.value.currentUser!!.id
    }

    private fun loadedHome(userId: String): HomeViewModel {
        val home = AppRuntimeGraph.createHomeViewModel()
        home.refreshFeed(userId)
        // Loaded means not loading, with a non-empty session id and at least one item that has a
        // gameId.
        waitUntil(message = "feed loaded") {
            home.screenState.value.let { !it.isFeedLoading && it.feed.feedSessionId.isNotEmpty() && it.feed.items.any { i -> i.gameId != null } }
        }
        return home
    }

    /** A second refresh, past the cold-start item the first load pins from the cache. */
    private fun reloadedHome(userId: String): HomeViewModel {
        val home = loadedHome(userId)
        val session = home.screenState.value.feed.feedSessionId
        home.refreshFeed(userId)
        // The changed session id shows the second refresh finished.
        waitUntil(message = "feed reloaded") { home.screenState.value.let { !it.isFeedLoading && it.feed.feedSessionId != session } }
        return home
    }

    private suspend fun remixAndPublish(sourceGameId: String, title: String): String {
        // The cast fails the test if the remix fails. The assertion message carries the publish
        // result so a failure shows its cause.
        val id = (AppRuntimeGraph.createRemixUseCase()(sourceGameId) as AppResult.Success).value
        val published = AppRuntimeGraph.publishGameUseCase()(id, 1, title)
        assertTrue("publish $published", published is AppResult.Success)
        return id
    }

    /** More published games than one feed page of 20: one remix of a seed game, then remixes of that one. */
    private fun ensureFeedDeeperThanOnePage() = runBlocking {
        val first = remixAndPublish("g-pop-bubbles", "Deep feed 0")
        // 1 + 20 = 21 published games, one more than a page of 20.
        repeat(20) { remixAndPublish(first, "Deep feed ${it + 1}") }
    }
}
