package com.zalvinia.nexus.feed

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.feed.data.dto.FeedAuthorDto
import com.zalvinia.nexus.feed.data.dto.FeedItemDto
import com.zalvinia.nexus.feed.data.dto.FeedParentRemixDto
import com.zalvinia.nexus.feed.data.dto.FeedRelayParticipantDto
import com.zalvinia.nexus.feed.data.dto.FeedRelaySummaryDto
import com.zalvinia.nexus.feed.data.dto.FeedRemixAssetDto
import com.zalvinia.nexus.feed.data.dto.FeedRemixSummaryDto
import com.zalvinia.nexus.feed.data.mapper.toDomain
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.presentation.FeedColdStartCache
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedHomePagingMode
import com.zalvinia.nexus.feed.presentation.FeedHomeUiState
import com.zalvinia.nexus.feed.presentation.applyCommentCountChange
import com.zalvinia.nexus.feed.presentation.applyFollowChange
import com.zalvinia.nexus.feed.presentation.applyLikeChange
import com.zalvinia.nexus.feed.presentation.coldStartCandidate
import com.zalvinia.nexus.feed.presentation.headInsertPublished
import com.zalvinia.nexus.feed.presentation.toHomeItemUi
import com.zalvinia.nexus.stubs.backend.FeedHooks
import com.zalvinia.nexus.waitUntil
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {

    @Test
    fun snapshotFailureStatusDecidesTheFallback() {
        // The view model comes from the app's runtime graph, so the refresh goes through the stub
        // backend, and its state is read only through screenState.
        val home = AppRuntimeGraph.createHomeViewModel()
        // The session id is noted before the refresh, and waiting for it to change proves that a
        // new refresh finished, not that a stale state still reads as not loading.
        fun refreshWith(status: Int): com.zalvinia.nexus.home.presentation.HomeScreenUiState {
            val session = home.screenState.value.feed.feedSessionId
            // FeedHooks.snapshotFailure is shared static state, so the finally block must clear it
            // or later tests would keep seeing failed snapshots.
            FeedHooks.snapshotFailure = status
            home.refreshFeed()
            waitUntil(message = "refresh with $status") { home.screenState.value.let { !it.isFeedLoading && it.feed.feedSessionId != session } }
            return home.screenState.value
        }
        try {
            // A missing or unavailable snapshot endpoint falls back to runtime paging.
            for (status in listOf(404, 405, 410, 501, 503)) {
                val state = refreshWith(status)
                assertEquals("$status", FeedHomePagingMode.RUNTIME, state.feed.pagingMode)
                assertNull("$status", state.feedErrorMessage)
                // The runtime page of the stub backend holds g-cat-jump, so finding it proves the
                // fallback really loaded items.
                assertTrue("$status", state.feed.items.any { it.gameId == "g-cat-jump" })
            }
            // Any other failure is shown as an error, keeping the selected item alone.
            for (status in listOf(500, 403)) {
                // The selected item is read before each failing refresh, because after the failure
                // the item list is expected to be reduced to exactly that one.
                val selected = home.screenState.value.feed.selectedItem
                val state = refreshWith(status)
                assertNotNull("$status", state.feedErrorMessage)
                assertEquals(listOf(selected), state.feed.items)
            }
        } finally {
            FeedHooks.snapshotFailure = null
        }
    }

    @Test
    fun feedItemsMapToHomeItems() {
        val parent = FeedParentRemixDto(contentId = " p-1 ", title = "Parent", author = FeedAuthorDto(name = "Pa"))
        // The item exercises the fallbacks. The blank display name gives way to the username
        // "Ann", and the empty avatar gives way to avatarUrl. The blank title becomes "Untitled
        // Game", and currentVersion 3 becomes the subtitle "3". Likes of -2 clamp to 0, and 1500
        // comments read "1.5K". The author id equals currentUserId, so the author cannot be
        // followed.
        val own = FeedItemDto(
            id = "g-1", versionId = "v-1", itemType = "CONTENT", title = "  ", currentVersion = JsonPrimitive(3),
            author = FeedAuthorDto(id = "me", name = " ", username = "Ann", avatar = "", avatarUrl = "https://a/ann.png"),
            likesCount = -2, commentsCount = 1500, parentRemix = parent.copy(available = false),
        ).toDomain().toHomeItemUi(currentUserId = "me")
        assertEquals(listOf("Ann", "https://a/ann.png", "Untitled Game", "3"), listOf(own.authorName, own.authorAvatarUrl, own.title, own.subtitle))
        assertFalse(own.canFollowAuthor)
        assertEquals(0 to "0", own.likesCount to own.likesText)
        assertEquals("1.5K", own.commentsText)
        // The parent remix is marked unavailable, so no parent credit is shown even though the
        // parent's author has a name.
        assertNull(own.parentFromAuthor)
        // The stats key is built as the lower-case type, then the id, then the version id, with
        // colons between them.
        assertEquals("content:g-1:v-1", own.statsKey)

        // The item type "content" is matched regardless of case. The title and status are trimmed,
        // and the status becomes the subtitle. An author with no name gets "Catnip Creator".
        // Counts abbreviate as 12,345 to "12K" and 2,500,000 to "2M". isFollowed removes the
        // follow action.
        val followed = FeedItemDto(id = "g-2", itemType = "content", title = " Jump ", status = " live ", author = FeedAuthorDto(id = "u-2"),
            isFollowed = true, likesCount = 12_345, commentsCount = 2_500_000, parentRemix = parent).toDomain().toHomeItemUi("me")
        assertEquals(listOf("Catnip Creator", "Jump", "live", "12K", "2M"), listOf(followed.authorName, followed.title, followed.subtitle, followed.likesText, followed.commentsText))
        assertFalse(followed.canFollowAuthor)
        // The parent's padded content id " p-1 " comes out trimmed as "p-1".
        assertEquals(listOf("Pa", "Parent", "p-1"), listOf(followed.parentFromAuthor, followed.parentFromTitle, followed.parentFromContentId))
        assertNull(followed.statsKey) // no version id

        // "Ad" maps to an ad item with adId equal to the id and a fixed subtitle. Its stats key
        // "ad:ad-1" needs no version id. With no current user and no author id, following stays
        // allowed.
        val ad = FeedItemDto(id = "ad-1", itemType = "Ad", likesCount = 999).toDomain().toHomeItemUi(null)
        assertTrue(ad.isAd)
        assertEquals(listOf("ad-1", "Tap, remix, publish", "999", "ad:ad-1"), listOf(ad.adId, ad.subtitle, ad.likesText, ad.statsKey))
        assertTrue(ad.canFollowAuthor)

        // An unrecognised type such as "story" maps to UNKNOWN, which gets neither an ad id nor a
        // stats key.
        val unknown = FeedItemDto(id = "x-1", itemType = "story").toDomain().toHomeItemUi(null)
        assertEquals(FeedItemType.UNKNOWN, unknown.itemType)
        assertNull(unknown.adId)
        assertNull(unknown.statsKey)
    }

    @Test
    fun remixAndRelaySummariesMapToAssetsAndAvatars() {
        // The count of -1 clamps to 0. Asset b has no type but its URL ends in .MP4 before the
        // query, so it counts as video. Asset a is a photo whose empty cover falls back to the
        // thumbnail. Asset c says audio, so it is dropped despite its .mp4 URL. Asset d has a
        // blank id, so it gets no slot.
        val remix = FeedRemixSummaryDto(
            count = -1, avatars = listOf("https://s/1.png"),
            assets = mapOf(
                "b" to FeedRemixAssetDto(assetId = "a-b", assetUrl = "https://x/clip.MP4?sig=1"),
                "a" to FeedRemixAssetDto(assetId = "a-a", assetType = "photo", coverUrl = "", thumbnailUrl = "https://x/t.png", assetUrl = "https://x/a.png"),
                "c" to FeedRemixAssetDto(assetId = "a-c", assetType = "audio", assetUrl = "https://x/s.mp4"),
                "d" to FeedRemixAssetDto(assetId = " ", mimeType = "image/png", assetUrl = "https://x/d"),
            ),
        )
        val relay = FeedRelaySummaryDto(avatars = listOf("https://r/0.png"), participants = listOf(FeedRelayParticipantDto("p-1", avatar = "https://r/1.png"), FeedRelayParticipantDto("p-2", avatar = " ")))
        val item = FeedItemDto(id = "g", itemType = "content", remix = remix, relay = relay).toDomain().toHomeItemUi()
        // Only image and video assets with an id count, ordered by slot; an explicit type wins over the file name.
        assertEquals(listOf("a" to false, "b" to true), item.remixAssets.map { it.slot to it.isVideo })
        assertEquals(listOf("https://x/t.png", "https://x/clip.MP4?sig=1"), item.remixAssets.map { it.coverUrl })
        // Avatar URLs come from the assets in map order (b, a, d), each using its cover URL, then
        // the thumbnail, then the asset URL. They replace the summary's own avatars list. The
        // blank id of d does not exclude it here, while audio c stays excluded.
        assertEquals(listOf("https://x/clip.MP4?sig=1", "https://x/t.png", "https://x/d"), item.remixAvatarUrls)
        assertEquals(0, item.remixCount)
        // A relay summary that does not set canJoinRelay to false allows joining.
        assertTrue(item.hasRemixAssets && item.canJoinRelay)
        assertEquals(listOf("https://r/1.png"), item.relayAvatarUrls)

        // With no assets, the summary's avatars are used after blanks and duplicates are removed,
        // so three entries become one. The count 4 passes through unchanged.
        val plain = FeedItemDto(id = "g", itemType = "content", remix = FeedRemixSummaryDto(count = 4, avatars = listOf("https://s/1.png", " ", "https://s/1.png")),
            relay = FeedRelaySummaryDto(canJoinRelay = false, avatars = listOf("https://r/0.png"))).toDomain().toHomeItemUi()
        assertEquals(listOf("https://s/1.png"), plain.remixAvatarUrls)
        assertFalse(plain.hasRemixAssets || plain.canJoinRelay)
        assertEquals(4, plain.remixCount)
        assertEquals(listOf("https://r/0.png"), plain.relayAvatarUrls)
        // With no remix summary at all, remixCount is null rather than 0, and with no relay
        // joining is not offered.
        val bare = FeedItemDto(id = "g", itemType = "content").toDomain().toHomeItemUi()
        assertNull(bare.remixCount)
        assertFalse(bare.canJoinRelay)
    }

    @Test
    fun feedStateChangesAndPaging() {
        val a = item("g-1", "u-1", likes = 5)
        val b = item("g-2", "u-1")
        val c = item("g-3", "u-2")
        // The selected item differs from items[0] only in its title, so the updates below must
        // match by game id, not by equality.
        val state = FeedHomeUiState(selectedItem = a.copy(title = "cold start copy"), items = listOf(a, b, c))

        // The like change touches every entry with game id g-1, both in the list and in the
        // selected item, and leaves the others alone.
        val liked = state.applyLikeChange("g-1", isLiked = true, likesCount = 6)
        assertEquals(listOf(true to "6", false to "0", false to "0"), liked.items.map { it.isLiked to it.likesText })
        assertTrue(liked.selectedItem.isLiked)
        // Following author u-1 turns off the follow action on g-1 and g-2, which share that
        // author, and leaves the item by u-2 unchanged.
        assertEquals(listOf(false, false, true), state.applyFollowChange("u-1", isFollowing = true).items.map { it.canFollowAuthor })
        // A negative comment count clamps to 0 and its text reads "0".
        assertEquals(0 to "0", state.applyCommentCountChange("g-3", -4).items[2].let { it.commentsCount to it.commentsText })

        // A published item goes first once, dropping its older copy and placeholders.
        val published = b.copy(title = "republished")
        // A placeholder is put at the head to show that insertion removes placeholders along with
        // the older copy of g-2.
        val inserted = state.copy(items = listOf(FeedHomeItemUi.placeholder) + state.items).headInsertPublished(published)
        assertEquals(listOf(published, a, c), inserted.items)
        assertSame(published, inserted.selectedItem)
        // A published item with a blank game id is ignored, and the very same state instance comes
        // back.
        assertSame(state, state.headInsertPublished(a.copy(gameId = " ")))

        // In snapshot mode, loading more needs hasMoreCurrent, a non-blank cursor and a cursor
        // that is not invalidated. Runtime mode allows it here even with no cursor.
        val snapshot = state.copy(pagingMode = FeedHomePagingMode.SNAPSHOT, hasMoreCurrent = true, nextCursor = "20")
        assertTrue(snapshot.canLoadMore)
        assertFalse(snapshot.copy(loadMoreCursorInvalidated = true).canLoadMore)
        assertFalse(snapshot.copy(nextCursor = " ").canLoadMore)
        assertTrue(snapshot.copy(pagingMode = FeedHomePagingMode.RUNTIME, nextCursor = null).canLoadMore)
    }

    @Test
    fun coldStartCacheKeepsTheThirdItemForADay() {
        var now = 1_000_000L
        // The clock lambda reads the local variable, so moving now changes what the cache
        // considers expired.
        val cache = FeedColdStartCache(SharedPrefsFeedColdStartStore(RuntimeEnvironment.getApplication()), now = { now })
        val ad = item("ad", "u-9").copy(itemType = FeedItemType.AD, isAd = true)
        val noPage = item("g-0", "u-1").copy(htmlUrl = " ")
        // The ad and the item with a blank page URL are not eligible. The eligible items are g-1
        // to g-4, and the third of them, g-3, is the candidate.
        val items = listOf(ad, noPage, item("g-1", "u-1"), item("g-2", "u-1"), item("g-3", "u-1", likes = 7).copy(isLiked = true, canFollowAuthor = false, canJoinRelay = true), item("g-4", "u-1"))
        val candidate = items.coldStartCandidate()!!
        assertEquals("g-3", candidate.gameId)
        // The first four items leave only g-1 and g-2 eligible, and then the candidate is g-2.
        assertEquals("g-2", items.take(4).coldStartCandidate()!!.gameId)

        cache.save(candidate)
        // Saving an ad after the candidate does not replace it: the read below still returns g-3.
        cache.save(ad)
        val read = cache.read()!!
        assertEquals(listOf("g-3", "7"), listOf(read.gameId, read.likesText))
        // The read copy keeps the like state and like text. It comes back with canFollowAuthor
        // true and canJoinRelay false, although the saved item had the opposite flags.
        assertTrue(read.isLiked && read.canFollowAuthor)
        assertFalse(read.canJoinRelay)
        // One day plus 1 ms after the save, the entry has expired.
        now += 24 * 60 * 60 * 1000L + 1
        assertNull(cache.read())
        // Moving the clock back to the save time still reads nothing, so the expired read has
        // dropped the entry, not just hidden it.
        now -= 24 * 60 * 60 * 1000L + 1
        assertNull(cache.read())
    }

    /**
     * Every helper item gets version "v" and a page URL, so it has a stats key and can be a
     * cold-start candidate. It is mapped with no current user.
     */
    private fun item(gameId: String, authorId: String, likes: Int = 0) = FeedItemDto(
        id = gameId, versionId = "v", itemType = "content", title = gameId, htmlUrl = "https://h/$gameId.html",
        author = FeedAuthorDto(id = authorId), likesCount = likes,
    ).toDomain().toHomeItemUi()
}
