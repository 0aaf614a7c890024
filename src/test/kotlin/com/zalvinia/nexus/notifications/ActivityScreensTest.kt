/*
 * Renders the activity tab, a single scene page and the report screen in Compose under Robolectric
 * with native graphics. It checks what users see and which callbacks fire. Navigation is captured
 * rather than performed: openTab passes lambdas that record opened games, scenes and profiles in a
 * Calls instance. State changes are read from the shared home notification view model in
 * AppRuntimeGraph. Screenshots of the decor view are saved as PNG files.
 */
package com.zalvinia.nexus.notifications

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.zalvinia.nexus.ActivitySceneRoute
import com.zalvinia.nexus.ActivityTabRoute
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.ReportRoute
import com.zalvinia.nexus.blockAuthor
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.model.NotificationType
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityScreensTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Collects navigation callbacks in the order they fire; each list is filled by one of the
     * route's lambdas.
     */
    private class Calls {
        val games = mutableListOf<NotificationItem>()
        val scenes = mutableListOf<MsgScene>()
        val profiles = mutableListOf<String>()
    }

    private fun openTab(activity: NewActivity): Calls {
        // Home tabs are preloaded for the author before any content is set.
        AppRuntimeGraph.preloadAuthedHomeTabs(activity.author)
        val calls = Calls()
        rule.setContent {
            CatnipsTheme {
                // The first argument is 0 and the next three callbacks do nothing; only the last
                // three are recorded.
                ActivityTabRoute(0, {}, {}, {}, { calls.games += it }, { calls.scenes += it }, { calls.profiles += it })
            }
        }
        // The fan's name is part of each row's text, so its first appearance shows the list has
        // rendered.
        waitForText(activity.fanName, substring = true)
        return calls
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    private fun screenshot(name: String) {
        val view = rule.activity.window.decorView
        // Width and height are forced to at least 1 because Bitmap.createBitmap rejects zero
        // sizes, which the view has before layout.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(File("/tmp/$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Read fresh on every access, so the waits see the latest state of the shared view model.
     */
    private val home get() = AppRuntimeGraph.homeNotificationViewModel().uiState.value

    @Test
    fun n1ActivityListAndCounters() {
        val activity = activityForNewUser()
        openTab(activity)
        // Three rows mention the fan: the like, the comment and the follow.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(activity.fanName, substring = true).fetchSemanticsNodes().size == 3 }
        listOf("Likes", "Comments", "Followers").forEach { rule.onNodeWithText(it).assertExists() }
        // Three counters read 1, one per scene tab.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("1").fetchSemanticsNodes().size == 3 }
        screenshot("s9-activity")
    }

    @Test
    fun n2OpenItemMarkReadAndClearRedDot() {
        val activity = activityForNewUser()
        val calls = openTab(activity)
        val like = home.items.single { it.type == NotificationType.NewLike }
        // Tapping the like row hands it to the game callback. Through the view model, it also
        // marks the row read and zeroes the likes count.
        rule.onNodeWithText(like.content!!, substring = true).performClick()
        assertEquals(like.id, calls.games.single().id)
        waitUntil(message = "read") { home.items.single { it.id == like.id }.isRead == true && home.summary?.likes == 0 }

        val follow = home.items.single { it.type == NotificationType.NewFollower }
        rule.onNodeWithText(follow.content!!, substring = true).performClick()
        // A follower row opens the fan's profile instead of a game.
        assertEquals(listOf(activity.fanId), calls.profiles)

        rule.onNodeWithText("Comments").performClick()
        assertEquals(listOf(MsgScene.Comments), calls.scenes)
        waitUntil(message = "red dot cleared") { home.summary?.comments == 0 }
        // With likes, followers and comments all handled, no counter reading 1 is left on screen.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("1").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun n3SwipeToDelete() {
        val activity = activityForNewUser()
        openTab(activity)
        val follow = home.items.single { it.type == NotificationType.NewFollower }
        // Swiping left reveals the row's Delete action.
        rule.onNodeWithText(follow.content!!, substring = true).performTouchInput { swipeLeft() }
        // every row has its own Delete button behind it; the rows keep the list's order
        rule.onAllNodesWithText("Delete")[home.items.indexOfFirst { it.id == follow.id }].performClick()
        waitUntil(message = "deleted") { home.items.none { it.id == follow.id } }
        // After deletion, only the like and comment rows still mention the fan.
        rule.waitUntil(15_000) { rule.onAllNodesWithText(activity.fanName, substring = true).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun n4ScenePageOpensProfiles() {
        val activity = activityForNewUser()
        val profiles = mutableListOf<String>()
        rule.setContent {
            CatnipsTheme { ActivitySceneRoute(MsgScene.Likes, {}, { profiles += it }) }
        }
        waitForText(activity.fanName, substring = true)
        // The likes scene lists only the like, so the fan appears once.
        assertEquals(1, rule.onAllNodesWithText(activity.fanName, substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Likes").assertExists()
        rule.onNodeWithText(activity.fanName, substring = true).performClick()
        assertEquals(listOf(activity.fanId), profiles)
    }

    @Test
    fun o1ReportACommentWithAReason() {
        signUpNewUser()
        val comments = AppRuntimeGraph.createCommentsViewModel()
        comments.loadComments("g-cat-jump", isRefresh = true)
        waitUntil(message = "comments") { comments.uiState.value.comments.isNotEmpty() }
        val target = ReportTarget(ReportTarget.Kind.Comment, comments.uiState.value.comments.first().commentId)
        var closed = false
        // closed turns true when the route calls its close callback after a successful submission.
        rule.setContent { CatnipsTheme { ReportRoute(target, { closed = true }) } }
        // the comment reasons, not the game ones
        waitForText("Harassment")
        assertTrue(rule.onAllNodesWithText("Copyright").fetchSemanticsNodes().isEmpty())
        screenshot("s9-report")
        // the title and the button both read "Report"; the button stays disabled until a reason is chosen
        rule.onAllNodesWithText("Report")[1].assertIsNotEnabled()
        rule.onNodeWithText("Other").performClick()
        rule.onAllNodesWithText("Report")[1].assertIsEnabled().performClick()
        // waitForIdle inside the loop lets Compose process the submission before closed is read
        // again.
        waitUntil(message = "report sent") { rule.waitForIdle(); closed }
    }

    @Test
    fun o2BlockAuthorFromTheSharePanel() {
        val creator = signUpNewUser().state.value.currentUser!!.id
        signUpNewUser()
        val context = RuntimeEnvironment.getApplication()
        // Built with the creator as authorId and no game id, since blocking is by author.
        val item = FeedHomeItemUi(
            gameId = null, authorName = "Crab maker", authorId = creator, authorAvatarUrl = null, title = "Crab",
            subtitle = "", htmlUrl = null, coverUrl = null, likesCount = 0, commentsCount = 0, remixCount = null,
            likesText = "0", commentsText = "0", isLiked = false, remixAvatarUrls = emptyList(), hasRemixAssets = false,
            canJoinRelay = false, relayAvatarUrls = emptyList(), canFollowAuthor = true,
        )
        // The second signed-up user is now signed in and does the blocking.
        runBlocking { blockAuthor(context, item) }
        assertEquals(AppStrings.Share.toast_userBlocked.get(context), ShadowToast.getTextOfLatestToast())
        val moderation = AppRuntimeGraph.createModerationViewModel()
        moderation.loadBlockedUsers()
        waitUntil(message = "blocklist") { moderation.uiState.value.let { !it.isLoading && it.blockedUsers.isNotEmpty() } }
        // Exactly one entry, because this fresh user has blocked no one else.
        assertEquals(listOf(creator), moderation.uiState.value.blockedUsers.map { it.userId })
    }
}
