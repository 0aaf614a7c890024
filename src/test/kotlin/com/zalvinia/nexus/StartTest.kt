/*
 * Runs MainActivity end to end against the backend replacement, under native graphics so views
 * really draw. Each test signs a user in or out, waits for the seeded feed, then drives taps,
 * swipes and back presses. Between actions it polls the Compose tree and the platform view
 * hierarchy. The feed's pager also composes neighbouring pages, so helpers pick the node that is
 * actually displayed. Some checks read app state from AppRuntimeGraph or TestBackend.server
 * directly. shot writes the decor view to a PNG under /tmp for looking at.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.push.PushOpenIntent
import com.zalvinia.nexus.push.PushOpenRouter
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Titles of the seeded games; the feed counts as loaded once any one is shown, whichever page
     * comes first.
     */
    private val seedTitles = listOf("Cat Jump", "Star Catcher", "Maze Run", "Pop the Bubbles")

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Clicks the node that is on screen; the pager also composes the pages beside it. */
    private fun clickShown(matcher: SemanticsMatcher) = shown(matcher).performClick()

    /**
     * Walks the matched nodes by index and returns the first that reports as displayed. first()
     * throws when none is, which callers wrapped in runCatching read as not found yet.
     */
    private fun shown(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val nodes = rule.onAllNodes(matcher)
        return (0 until nodes.fetchSemanticsNodes().size).map { nodes[it] }.first { it.isDisplayed() }
    }

    /**
     * Flattens the platform view tree depth-first, each view before its children, so the feed's
     * web views and the editor can be found by type.
     */
    private fun views(v: View = rule.activity.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.children?.flatMap { views(it) }?.toList() ?: emptyList())

    /**
     * The feed's previews are found by their class among all views, on every page the pager has
     * built.
     */
    private fun previews() = views().filterIsInstance<FeedPreviewWebView>()

    /** The game pages that the feed's live preview web views are set to. */
    private fun previewPages() = previews().mapNotNull { it.tag as? String }

    /** The last script each preview web view was given: the page's unmute or mute call. */
    private fun lastScripts() = previews().map { shadowOf(it).lastEvaluatedJavascript.orEmpty() }

    /** Opens settings from the top-right icon of my profile's header. */
    private fun openSettings() {
        // Clickable nodes with equal width and height are taken as the icons.
        val icons = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.size.width == it.size.height }
        // Minimising top minus right picks the node highest and furthest right: an icon at top 40
        // and right 1000 scores -960 and beats one at top 40, right 900, which scores -860.
        val settings = icons.minBy { it.boundsInRoot.top - it.boundsInRoot.right }
        // The click lands on the chosen icon's centre through the root, since the node is only
        // known by its bounds.
        rule.onRoot().performTouchInput { click(settings.boundsInRoot.center) }
        waitFor("settings") { shows("Blocklist") }
    }

    private fun shot(name: String) {
        val v = rule.activity.window.decorView
        // Draws the decor view into a bitmap of its current size, so the view must be laid out; a
        // zero width or height makes createBitmap throw.
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // Files are named start-<name>.png and are overwritten on every run.
        FileOutputStream("/tmp/start-$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun waitFor(message: String, condition: () -> Boolean) = waitUntil(20_000, message) {
        rule.mainClock.advanceTimeBy(100)
        condition()
    }

    @Test
    fun startShowsSplashThenTheHomeFeed() {
        // Only checks that the feed appears; the screenshot is for looking at.
        waitFor("home feed") { seedTitles.any(::shows) }
        shot("home")
    }

    @Test
    fun c1d3d2g1GuestIsAskedToSignInForGatedTabsLikesAndCreateWhileThePreviewStops() {
        // Starts as a guest, so the profile tab, likes and create all ask to sign in.
        signOutAnyUser()
        waitFor("home feed") { seedTitles.any(::shows) }
        // D2: the shown page plays its game page from the backend in a web view.
        // D2: the shown page sets its web view to the game page from the backend (loaded once the view has a size).
        waitFor("preview set") { previewPages().any { it.startsWith(TestBackend.server.url) } }
        // The unmute script shows the displayed page's preview is playing before the sheet covers
        // it.
        waitFor("preview unmuted") { lastScripts().any { "unmute()" in it } }
        rule.onNodeWithTag("tab_profile").performClick()
        waitFor("sign-in sheet") { shows("Continue with email") }
        // all() requires every preview, including those on neighbouring pages, to have been muted
        // last.
        waitFor("preview muted under the sheet") { lastScripts().all { "__catnipAudio.mute()" in it } }
        // Back closes the sheet and leaves the feed for the next gated action.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("sign-in closed") { !shows("Continue with email") }
        // Neighbouring pages have hearts too, so only the displayed page's heart is tapped.
        clickShown(hasContentDescription("Heart", substring = true))
        waitFor("sign-in sheet for a like") { shows("Continue with email") }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("sign-in closed again") { !shows("Continue with email") }
        rule.onNodeWithTag("tab_create").performClick()
        waitFor("sign-in sheet for creating") { shows("Continue with email") }
    }

    @Test
    fun c1d6d4g1a10SignedInOpensProfilesFollowsCreateAndTabs() {
        // The local part of a fresh address is the text later looked for on my profile.
        val name = newEmail("c1").substringBefore('@')
        signUpNewUser("$name@example.com")
        // The feed's authors, as a fresh snapshot lists them to this user; the app shows one of them first.
        val home = AppRuntimeGraph.createHomeViewModel().apply { refreshFeed(AppRuntimeGraph.currentUserId()) }
        waitUntil(message = "feed") { home.screenState.value.feed.items.any { it.gameId != null } }
        // One hasText matcher per feed author; the reduce below ORs them, so whichever author's
        // header is displayed matches.
        val authors = home.screenState.value.feed.items.map { hasText(it.authorName) }
        waitFor("home feed") { seedTitles.any(::shows) }
        // A10: the signed-in tabs load before they are opened.
        waitFor("activity preloaded") { AppRuntimeGraph.homeNotificationViewModel().uiState.value.let { it.hasLoaded && !it.isLoading } }
        val header = shown(authors.reduce { a, b -> a or b })
        // The header's text is matched back to a feed item to learn that author's id for the
        // follow check.
        val author = home.screenState.value.feed.items.first { it.authorName == header.fetchSemanticsNode().config[SemanticsProperties.Text].first().text }
        header.performClick()
        waitFor("the author's profile") { shows("Share profile") }
        shot("other-profile")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("back on the feed") { !shows("Share profile") }
        // D4: the "+" badge at the foot of the header's avatar, left of the name, follows the author.
        val b = header.getBoundsInRoot()
        // The tap lands 22 dp left of the header's left edge and 4 dp below its vertical middle:
        // for a header at left 60 dp, top 100 dp and bottom 140 dp, that is (38 dp, 124 dp),
        // turned into pixels here.
        rule.onRoot().performTouchInput { click(Offset((b.left - 22.dp).toPx(), ((b.top + b.bottom) / 2 + 4.dp).toPx())) }
        // The follow is confirmed in the separate view model: no item by that author can still be
        // followed.
        waitFor("followed") { home.screenState.value.feed.items.none { it.authorId == author.authorId && it.canFollowAuthor } }
        rule.onNodeWithTag("tab_create").performClick()
        waitFor("the create flow") { shows("Start your interactive creation") }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("create closed") { !shows("Start your interactive creation") }
        rule.onNodeWithTag("tab_profile").performClick()
        waitFor("my profile") { shows(name) }
    }

    @Test
    fun d7ParentRemixListOpensFromTheFeedHeader() {
        waitFor("home feed") { seedTitles.any(::shows) }
        // The seeded remix of Cat Jump is further down the feed; its header names the parent's author.
        for (swipe in 1..8) {
            if (runCatching { shown(hasText("From Ava")) }.isSuccess) break
            rule.onRoot().performTouchInput { swipeUp(startY = height * 0.7f, endY = height * 0.1f) }
            // A condition that is already true still advances the clock one 100 ms step, letting
            // the pager settle between swipes.
            waitFor("page settled") { true }
        }
        clickShown(hasText("From Ava"))
        waitFor("the remix list") { shows("1 of 1") }
        shot("remix-list")
    }

    @Test
    fun i2c3RemixFromTheFeedEndsWithTheQueuedBanner() {
        signUpNewUser()
        waitFor("home feed") { seedTitles.any(::shows) }
        // The editor is not open yet, so the only clickable Remix is the feed's.
        clickShown(hasText("Remix") and hasClickAction())
        waitFor("remix editor") { views().any { it is RichTextEditText } }
        // The editor is a platform view, so its text is set directly on the main thread instead of
        // through Compose input.
        rule.runOnUiThread { views().filterIsInstance<RichTextEditText>().first().setText("Make it snow") }
        val submit = hasText("Remix") and hasClickAction() and isEnabled()
        // More than one enabled Remix means the editor's button has joined the feed's.
        waitFor("remix enabled") { rule.onAllNodes(submit).fetchSemanticsNodes().size > 1 }
        // The editor is drawn over the feed, so its button comes last.
        rule.onAllNodes(submit).onLast().performClick()
        waitFor("queued banner") { rule.onAllNodesWithText("Your remix is on its way", substring = true).fetchSemanticsNodes().isNotEmpty() }
        shot("remix-queued")
        // The banner is drawn above the feed and takes its own tap: the new game's page opens.
        assertTrue(!shows("Game"))
        rule.onNodeWithText("Your remix is on its way", substring = true).performClick()
        waitFor("the remix's page") { shows("Game") }
        shot("remix-opened")
    }

    @Test
    fun r1r2o4SettingsFromMyProfile() {
        val name = newEmail("r1").substringBefore('@')
        signUpNewUser("$name@example.com")
        // The block is made through the use case before the UI starts, so the blocklist has a row
        // to open.
        runBlocking { AppRuntimeGraph.blockUserUseCase()("u-cleo") }
        waitFor("home feed") { seedTitles.any(::shows) }
        rule.onNodeWithTag("tab_profile").performClick()
        waitFor("my profile") { shows(name) }
        openSettings()
        // R2: five taps on the version unlock the developer row.
        assertTrue(!shows("Developer"))
        // Five taps in a row on the version text, after the developer row was checked absent.
        repeat(5) { rule.onNodeWithText("Version", substring = true).performClick() }
        waitFor("developer row") { shows("Developer") }
        // O4: the blocklist lists the blocked user, whose profile opens over the closed settings.
        rule.onNodeWithText("Blocklist").performClick()
        // The blocklist's row holds the name alone; the feed beneath may show Cleo's header too.
        val blockedRow = SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString("Cleo")))
        waitFor("blocklist") { rule.onAllNodes(blockedRow).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(blockedRow).onLast().performClick()
        // The profile must be displayed and the blocklist gone, since settings close as the
        // profile opens.
        waitFor("Cleo's profile") { runCatching { shown(hasText("Share profile")) }.isSuccess && !shows("Blocklist") }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("my profile again") { shows(name) }
        // R1: signing out asks first, then leaves a guest on the feed.
        openSettings()
        rule.onNodeWithText("Sign out").performClick()
        waitFor("sign-out question") { shows("Are you sure you want to sign out?") }
        // The dialog's confirm button also reads Sign out and comes last, so onLast picks it over
        // the settings row.
        rule.onAllNodes(hasText("Sign out") and hasClickAction()).onLast().performClick()
        // Sign-out is checked in app state as well as on screen.
        waitFor("signed out") { !AppRuntimeGraph.isAuthenticated() && !shows("Blocklist") }
    }

    @Test
    fun r1s1r5r6r7WebAndDeveloperPagesFromSettings() {
        val name = newEmail("r5").substringBefore('@')
        signUpNewUser("$name@example.com")
        // Developer mode is switched on up front, so the Developer row shows without the five
        // taps.
        AppRuntimeGraph.enableDeveloperMode(rule.activity)
        waitFor("home feed") { seedTitles.any(::shows) }
        rule.onNodeWithTag("tab_profile").performClick()
        waitFor("my profile") { shows(name) }
        openSettings()
        // Opens a row's page, waits for its sign, backs out and waits for the sign to go; onLast
        // picks the row over any other node with the same text.
        fun page(row: String, shown: () -> Boolean) {
            waitFor(row) { shows(row) }
            rule.onAllNodesWithText(row).onLast().performClick()
            waitFor("$row page") { shown() }
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            waitFor("$row closed") { !shown() }
        }
        // R1/S1: the privacy page opens in the in-app web page.
        page("Privacy Policy") { views().any { it is WebView && shadowOf(it).lastLoadedUrl == "https://web.example/privacy" } }
        rule.onNodeWithText("Developer").performClick()
        page("Test WebView") { shows("Load") && shows("Logs") }
        page("Button gallery") { shows("Every button variant, size and shape.") }
        page("Test outro") { rule.onAllNodes(hasContentDescription("Test outro")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun a11UnreadCountRefreshesEveryMinuteWithoutOpeningTheTab() {
        val me = signUpNewUser().state.value.currentUser!!.id
        waitFor("home feed") { seedTitles.any(::shows) }
        // The activity tab's view model has finished its first load, so the badge must come from a
        // later refresh.
        waitFor("activity preloaded") { AppRuntimeGraph.homeNotificationViewModel().uiState.value.let { it.hasLoaded && !it.isLoading } }
        // One extra clock step lets pending work run before the follow.
        waitFor("settled") { true }
        benFollows(me)
        // 61_000 ms of main clock passes, a second more than a minute, so a once-a-minute refresh
        // is due.
        rule.mainClock.advanceTimeBy(61_000)
        // The badge is the activity tab node with text 1, for the single new follow.
        waitFor("badge") { rule.onAllNodes(hasTestTag("tab_activity") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Ben follows [me] from his own device, which the backend notes for me. */
    private fun benFollows(me: String) {
        // Signs in over HTTP with postToBackend and keeps the returned access_token for the follow
        // call.
        val ben = postToBackend("/auth/v1/token?grant_type=password", JSONObject().put("email", "ben@example.com").put("password", "password1"))
        postToBackend("/api/v1/users/follow", JSONObject().put("target_user_id", me), ben.getString("access_token"))
    }

    @Test
    fun o2BlockFromAProfilesSharePanelAsksThenBlocks() {
        signUpNewUser()
        waitFor("home feed") { seedTitles.any(::shows) }
        // The router opens the seeded user u-cleo's profile directly instead of through taps.
        PushOpenRouter.open(PushOpenIntent.Profile("u-cleo"))
        waitFor("Cleo's profile") { shows("Follow") }
        // Share profile can appear more than once; the last is taken as the opened profile's.
        rule.onAllNodesWithText("Share profile").onLast().performClick()
        waitFor("share panel") { shows("Block") }
        rule.onNodeWithText("Block").performClick()
        waitFor("the question") { shows("Block this user?") }
        // The dialog's confirm button also reads Block and comes last.
        rule.onAllNodes(hasText("Block") and hasClickAction()).onLast().performClick()
        // The toast and the closed panel confirm the block on screen; a fresh moderation view
        // model then confirms it in the loaded blocklist.
        waitFor("blocked, and the panel closed") { ShadowToast.getTextOfLatestToast() == "User blocked" && !shows("Block") }
        val moderation = AppRuntimeGraph.createModerationViewModel().apply { loadBlockedUsers() }
        waitFor("blocklist") { !moderation.uiState.value.isLoading && moderation.uiState.value.blockedUsers.any { it.userId == "u-cleo" } }
    }

    @Test
    fun n2NewFollowerNoticeOpensTheirProfile() {
        val me = signUpNewUser().state.value.currentUser!!.id
        // The follow happens before the feed loads, so the activity tab already holds the notice
        // when opened.
        benFollows(me)
        waitFor("home feed") { seedTitles.any(::shows) }
        rule.onNodeWithTag("tab_activity").performClick()
        waitFor("the notice") { rule.onAllNodesWithText("started following you", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("started following you", substring = true).performClick()
        waitFor("Ben's profile") { shows("Follow") }
    }

    @Test
    fun n3NoticeDeletedWhileTheTabsRefreshIsOnItsWayStaysDeleted() {
        val me = signUpNewUser().state.value.currentUser!!.id
        waitFor("home feed") { seedTitles.any(::shows) }
        waitFor("activity preloaded") { AppRuntimeGraph.homeNotificationViewModel().uiState.value.let { it.hasLoaded && !it.isLoading } }
        benFollows(me)
        // Only the tab's first refresh can bring the notice, so no list request runs once it shows.
        val notice = hasText("started following you", substring = true)
        rule.onNodeWithTag("tab_activity").performClick()
        waitFor("the notice") { rule.onAllNodes(notice).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("tab_home").performClick()
        // Half a second of clock lets the switch back to home settle before the tab is reopened.
        rule.mainClock.advanceTimeBy(500)
        // Opening the tab again reads the list at once; its answer is held until after the delete.
        holdingAnswersTo("/api/v1/msg") { read ->
            rule.onNodeWithTag("tab_activity").performClick()
            waitFor("the tab's refresh read the list", read)
            // Swiping the displayed notice left reveals Delete.
            shown(notice).performTouchInput { swipeLeft() }
            clickShown(hasText("Delete"))
            waitFor("deleted") { rule.onAllNodes(notice).fetchSemanticsNodes().isEmpty() }
        }
        // Two seconds of wall time, not main clock, are given for the held answer to arrive after
        // the block ends.
        val answered = System.currentTimeMillis() + 2_000
        waitFor("the refresh's answer") { System.currentTimeMillis() > answered }
        // The late answer must not bring the deleted notice back, on screen or in the view model's
        // items.
        assertTrue(rule.onAllNodes(notice).fetchSemanticsNodes().isEmpty())
        assertTrue(AppRuntimeGraph.homeNotificationViewModel().uiState.value.items.isEmpty())
    }

    @Test
    fun f5f6GuestInTheCommentsIsAskedToSignInAboveThem() {
        signOutAnyUser()
        waitFor("home feed") { seedTitles.any(::shows) }
        PushOpenRouter.open(PushOpenIntent.GameDetail("g-cat-jump"))
        waitFor("Cat Jump's page") { shows("Published post") }
        // The page is drawn over the feed, so its comment button comes last.
        rule.onAllNodes(hasContentDescription("Comment", substring = true)).onLast().performClick()
        waitFor("comments") { shows("Got to 42 boxes.") }
        // Reply on the first comment is a gated action for a guest.
        rule.onAllNodesWithText("Reply").onFirst().performClick()
        waitFor("sign-in over the closed comments") { shows("Continue with email") && !shows("Got to 42 boxes.") }
    }

    @Test
    fun g3ClosingTheChatClosesItsEventStream() {
        signUpNewUser()
        // The game is made through the view model rather than the create screen, so the chat has a
        // game of this user's to open.
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromPrompt("Leaves fall, catch them in a basket")
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        val game = create.uiState.value.createdGameId!!
        waitFor("home feed") { seedTitles.any(::shows) }
        PushOpenRouter.open(PushOpenIntent.GameChat(game))
        // openStreams counts the backend's open event streams for this game.
        waitFor("the chat's stream") { TestBackend.server.openStreams(game) > 0 }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // The backend replacement notices a closed stream at its next keepalive, every 10 s.
        waitUntil(45_000, "the stream closed with the chat") { rule.mainClock.advanceTimeBy(100); TestBackend.server.openStreams(game) == 0 }
    }

    @Test
    fun f8RemixACommentsPictureInTheEditor() {
        val me = signUpNewUser().state.value.currentUser!!.id
        // The use case's first item supplies the picture's asset id; any result but Success fails
        // the cast.
        val meme = runBlocking { (AppRuntimeGraph.getRecommendedMemesUseCase()(1, 20) as AppResult.Success).value.items.first() }
        // A fresh unique string serves as the comment text, so it cannot clash with seeded
        // comments.
        val text = newEmail("remix").substringBefore('@')
        // Comments are loaded first so the added comment joins a loaded list.
        val comments = AppRuntimeGraph.createCommentsViewModel().apply { loadComments("g-maze-run", isRefresh = true) }
        waitUntil(message = "comments loaded") { !comments.uiState.value.isLoading }
        comments.addAssetComment("g-maze-run", meme.assetId, text, me)
        // Waits until the comment is listed and no send is still in progress.
        waitUntil(message = "picture comment") { comments.uiState.value.comments.any { it.content.text == text } && !comments.uiState.value.isSending }
        waitFor("home feed") { seedTitles.any(::shows) }
        PushOpenRouter.open(PushOpenIntent.GameDetail("g-maze-run"))
        waitFor("Maze Run's page") { shows("Published post") }
        rule.onAllNodes(hasContentDescription("Comment", substring = true)).onLast().performClick()
        waitFor("the comment") { shows(text) }
        // The comments panel is drawn last, so its row's Remix comes last.
        rule.onAllNodesWithText("Remix").onLast().performClick()
        waitFor("the remix editor starting with the picture") {
            // The editor must start with an image block whose id is the picture's asset id.
            views().filterIsInstance<RichTextEditText>().any { v -> v.blocks().any { it is RichContentBlock.Image && it.id == meme.assetId } }
        }
    }
}
