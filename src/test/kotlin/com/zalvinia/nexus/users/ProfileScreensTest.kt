/*
 * Robolectric Compose UI tests that drive the profile tab, another user's profile, the follow
 * lists and the drafts tab by text and tap matchers. Most tests sign up a fresh user, seed games
 * or likes through AppRuntimeGraph view models and use cases, then compose one route inside
 * CatnipsTheme through show. The outcome is checked twice: on screen, and against the backend by
 * loading a fresh profile or list. Buttons without text are located by their on-screen geometry,
 * which depends on the fixed w411dp-h891dp screen. TestBackend.server.beforeReply is shared state
 * that one test changes and then restores in a finally block.
 */
package com.zalvinia.nexus.users

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.AvatarCropOverlay
import com.zalvinia.nexus.DraftsTabRoute
import com.zalvinia.nexus.FollowListRoute
import com.zalvinia.nexus.FollowListTarget
import com.zalvinia.nexus.OtherUserProfileRoute
import com.zalvinia.nexus.ProfileTabRoute
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.UserProfile
import com.zalvinia.nexus.users.presentation.FollowListTab
import com.zalvinia.nexus.waitUntil
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The profile, other user, follow list and drafts screens, driven by taps against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ProfileScreensTest {

    /**
     * The rule hosts a bare ComponentActivity, and setContent on it may run only once per test, so
     * each test composes a single tree and switches screens inside it through state.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The !! fails the test at once if sign-up leaves no current user. The id returned is the one
     * later calls treat as "me".
     */
    private fun newUser(): String = signUpNewUser().state.value.currentUser!!.id

    /** A game of the signed-in user; published when asked. Answers its id and title. */
    private fun newGame(prompt: String, publish: Boolean): Pair<String, String> {
        // Each call builds a new create-game view model from the graph, so games from earlier
        // calls don't share its state.
        val vm = AppRuntimeGraph.createCreateGameViewModel()
        vm.createFromPrompt(prompt)
        // The wait also stops on an error, so a failed creation is reported by checkNotNull with
        // the error text rather than as a timeout.
        waitUntil(message = "game created") { vm.uiState.value.createdGameId != null || vm.uiState.value.error != null }
        val id = checkNotNull(vm.uiState.value.createdGameId) { vm.uiState.value.error.toString() }
        // The expected card title is the first five words of the prompt, so "A frog hops across
        // lily pads" becomes "A frog hops across lily". The tests look for that text on screen.
        val title = prompt.split(" ").take(5).joinToString(" ")
        if (publish) {
            // The use case suspends, so runBlocking waits for its result before the test goes on.
            val published = runBlocking { AppRuntimeGraph.publishGameUseCase()(id, 1, title) }
            assertTrue("publish: $published", published is AppResult.Success)
        }
        return id to title
    }

    /** The profile of [userId] as the backend answers it now. */
    private fun profileOf(userId: String): UserProfile {
        // A new view model per call reads the backend's current answer rather than any state
        // cached by a screen under test.
        val vm = AppRuntimeGraph.createOtherUserProfileViewModel(userId)
        vm.loadProfile()
        // The wait needs loading to be over and a profile to be present. A missing profile
        // therefore ends in a timeout, not a null.
        waitUntil(message = "profile of $userId") { !vm.uiState.value.isLoading && vm.uiState.value.profile != null }
        return vm.uiState.value.profile!!
    }

    private fun show(content: @Composable () -> Unit) = rule.setContent { CatnipsTheme { content() } }

    /**
     * hasText matches a node whose text equals the given string exactly, so waiting for "Follow"
     * is not satisfied by "Following".
     */
    private fun waitForText(text: String, timeout: Long = 15_000) =
        waitUntil(timeout) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * This passes only once no node in the tree has the exact text.
     */
    private fun waitForNoText(text: String, timeout: Long = 15_000) =
        waitUntil(timeout) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * Fetched SemanticsNodes are snapshots that cannot be clicked, so this matcher finds the live
     * node again by its semantics id.
     */
    private fun nodeById(node: SemanticsNode) = rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id })

    /** The small untitled button ("…") inside the card that shows [title]. */
    private fun moreButtonOfCard(title: String): SemanticsNode {
        // The bounds are those of the node that carries the title text, in root pixels.
        val card = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot
        // Candidates are clickable nodes narrower than half that node whose centre falls inside
        // it. The narrowest one wins. With a 400px-wide title node, only nodes under 200px count.
        // minBy throws if no node qualifies.
        return rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.width < card.width / 2 && card.contains(it.boundsInRoot.center) }
            .minBy { it.boundsInRoot.width }
    }

    /** The "…" button at the top right of a profile header. */
    private fun headerMoreButton(): SemanticsNode =
        rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.width < 200f }
            .minWith(compareBy<SemanticsNode> { it.boundsInRoot.top }.thenByDescending { it.boundsInRoot.left })

    /**
     * GraphicsMode NATIVE lets the decor view draw real pixels. The PNG is written to /tmp under
     * the given name and replaces any earlier file with that name.
     */
    private fun screenshot(name: String) {
        // Waiting for idle lets pending recompositions settle before the view is drawn.
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("/tmp/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun showMyProfile(
        me: String,
        onEditCaption: (Game) -> Unit = {},
        onMakeCopy: (Game) -> Unit = {},
    ) {
        // The graph's profile view model is reset before the route is composed.
        AppRuntimeGraph.createUserProfileViewModel().reset()
        show {
            ProfileTabRoute(
                currentUserId = me,
                signedInEmail = null,
                signedInDisplayName = null,
                signedInAvatarUrl = null,
                onAssetsRequested = {},
                onSettingsRequested = {},
                onBrowseGames = { _, _ -> },
                onFollowListRequested = {},
                onEditCaption = onEditCaption,
                onMakeCopy = onMakeCopy,
                onShareProfile = { _, _ -> },
            )
        }
    }

    @Test
    fun l1MyProfileHeaderAndTabs() {
        val me = newUser()
        val (_, published) = newGame("A frog hops across lily pads", publish = true)
        // "g-maze-run" is a game the signed-in user likes. The Likes tab should then show Maze Run
        // and not the user's own published game.
        assertTrue(runBlocking { AppRuntimeGraph.likeGameUseCase()("g-maze-run", true) } is AppResult.Success)
        showMyProfile(me)

        waitForText(published)
        rule.onNodeWithText("Edit profile").assertExists()
        rule.onNodeWithText("Followers").assertExists()
        // The username on screen is compared with what the backend holds for this user.
        waitForText(profileOf(me).username)
        screenshot("s11-my-profile")

        // "Likes" may appear as plain text too, so the match is narrowed to the clickable tab.
        rule.onNode(hasText("Likes") and hasClickAction()).performClick()
        waitForText("Maze Run")
        rule.onNodeWithText(published).assertDoesNotExist()
    }

    @Test
    fun l2EditNameShowsAtMostTwentyCharacters() {
        val me = newUser()
        showMyProfile(me)
        waitForText("Edit profile")
        // Before tapping, the wait polls the profile view model that the graph hands out until it
        // is no longer loading.
        waitUntil(15_000) { !AppRuntimeGraph.createUserProfileViewModel().uiState.value.isLoading }
        rule.onNodeWithText("Edit profile").performClick()

        // The name is "Nm" plus 23 hex characters, 25 in all. The field is expected to keep only
        // the first 20.
        val typed = "Nm" + UUID.randomUUID().toString().replace("-", "").take(23)
        rule.onNode(hasSetTextAction()).performTextReplacement(typed)
        rule.onNode(hasSetTextAction()).assert(SemanticsMatcher.expectValue(
            androidx.compose.ui.semantics.SemanticsProperties.EditableText,
            androidx.compose.ui.text.AnnotatedString(typed.take(20)),
        ))
        rule.onNodeWithText("Save").performClick()

        // Saving is treated as finished once no editable text field is left on screen.
        waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        // The backend must hold the same 20-character cut as the field showed.
        assertEquals(typed.take(20), profileOf(me).username)
        waitForText(typed.take(20))
    }

    @Test
    fun l3CropToSquareAndUpload() {
        val me = newUser()
        val before = profileOf(me).avatar
        // A 300×200 picture is not square, so the overlay has a real crop to make before it can
        // upload.
        val file = File(rule.activity.cacheDir, "pick-${UUID.randomUUID()}.png")
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .also { bmp -> file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The profile is loaded before the overlay is shown, and uploads go through this view
        // model.
        val vm = AppRuntimeGraph.createUserProfileViewModel()
        vm.reset()
        vm.loadMyProfile()
        waitUntil(message = "my profile") { vm.uiState.value.profile != null }
        var confirmed = false
        show {
            AvatarCropOverlay(
                uri = Uri.fromFile(file),
                onCancel = {},
                onConfirm = { part -> confirmed = true; vm.uploadAvatar(part) },
            )
        }

        // A frame each round: the picture decoded off the main thread reaches the screen on a frame
        // of the test clock, which the check alone may never ask for.
        waitUntil(15_000, "crop ready") { rule.mainClock.advanceTimeByFrame(); runCatching { rule.onNodeWithText("Save").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("Save").performClick()
        waitUntil(15_000, "crop confirmed") { confirmed }
        // runCatching wraps the timeout so that a failure carries the view model's state in its
        // message. The upload counts as done when uploading has stopped and the avatar differs
        // from the one captured before.
        runCatching { waitUntil(30_000) { vm.uiState.value.let { !it.isUploadingAvatar && it.profile?.avatar != before } } }
            .onFailure { throw AssertionError("upload: ${vm.uiState.value}", it) }
        val avatar = profileOf(me).avatar
        assertNotEquals(before, avatar)
        // The new avatar must be served from the test server's URL.
        assertTrue(avatar!!.startsWith(TestBackend.server.url))
    }

    @Test
    fun l4CreationMoreSheetEditCopyDelete() {
        val me = newUser()
        val (id, title) = newGame("A snail race for the sheet", publish = true)
        val edited = mutableListOf<String>()
        val copied = mutableListOf<String>()
        showMyProfile(me, onEditCaption = { edited += it.id }, onMakeCopy = { copied += it.id })
        waitForText(title)

        // The card's "…" button is found again before each action, because the sheet is opened
        // afresh three times.
        nodeById(moreButtonOfCard(title)).performClick()
        rule.onNodeWithText("Edit caption").performClick()
        assertEquals(listOf(id), edited)

        nodeById(moreButtonOfCard(title)).performClick()
        rule.onNodeWithText("Make a copy").performClick()
        assertEquals(listOf(id), copied)

        nodeById(moreButtonOfCard(title)).performClick()
        rule.onNodeWithText("Delete").performClick()
        waitForText("Delete this post?")
        // After the confirm dialog opens, the last clickable "Delete" node in tree order is taken
        // as the dialog's confirm button.
        rule.onAllNodes(hasText("Delete") and hasClickAction()).fetchSemanticsNodes().last().let { nodeById(it).performClick() }
        waitForNoText(title)
        // The post count is read from the backend, not from the screen.
        assertEquals(0, profileOf(me).postsCount)
    }

    @Test
    fun m1AnotherUsersProfileAndTabs() {
        newUser()
        // Each tab's first load is dropped once: the tab shows the error and a retry, not an empty list.
        val offline = "Network unavailable. Please check your connection."
        // beforeReply receives the request path. Throwing IOException drops the reply for this one
        // path only, while other requests still succeed.
        TestBackend.server.beforeReply = { if (it == "/api/v1/users/u-ava/games") throw IOException("dropped") }
        try {
            show {
                OtherUserProfileRoute(
                    userId = "u-ava",
                    currentUserId = null,
                    onBack = {},
                    onBrowseGames = { _, _ -> },
                    onFollowListRequested = {},
                    onReportUser = {},
                    onShareProfile = {},
                )
            }
            waitForText(offline)
            // The hook is cleared before Refresh is tapped, so the retry reaches the server.
            TestBackend.server.beforeReply = {}
            rule.onNode(hasText("Refresh") and hasClickAction()).performClick()
            waitForText("Cat Jump")
            waitForText("Ava")
            rule.onNodeWithText("Pop the Bubbles").assertExists()
            screenshot("s11-other-profile")

            // The same drop is repeated for the Likes tab's own path.
            TestBackend.server.beforeReply = { if (it == "/api/v1/users/u-ava/liked_games") throw IOException("dropped") }
            rule.onNode(hasText("Likes") and hasClickAction()).performClick()
            waitForText(offline)
            TestBackend.server.beforeReply = {}
            rule.onNode(hasText("Refresh") and hasClickAction()).performClick()
            waitForText("Star Catcher")
            // The Likes list replaces the Games list rather than adding to it.
            rule.onNodeWithText("Cat Jump").assertDoesNotExist()
        } finally {
            // The hook is cleared even when an assertion fails, so that later tests on the shared
            // server get normal replies.
            TestBackend.server.beforeReply = {}
        }
    }

    @Test
    fun m2FollowFromProfileUnfollowFromList() {
        val me = newUser()
        // Setting this flag swaps the composed route from Cleo's profile to my Following list
        // inside the one setContent.
        val onList = mutableStateOf(false)
        show {
            if (onList.value) {
                FollowListRoute(
                    target = FollowListTarget(me, FollowListTab.Following),
                    currentUserId = me,
                    onBack = {},
                    onUserSelected = {},
                )
            } else OtherUserProfileRoute(
                userId = "u-cleo",
                currentUserId = null,
                onBack = {},
                onBrowseGames = { _, _ -> },
                onFollowListRequested = {},
                onReportUser = {},
                onShareProfile = {},
            )
        }
        waitForText("Cleo")
        waitForText("Follow")
        rule.onNode(hasText("Follow") and hasClickAction()).performClick()
        // The header's "Following" count is always there; the button's own label is what changes.
        waitForNoText("Follow")
        // The label turns at once; the server has the follow once its answer is back.
        waitUntil(15_000) { profileOf("u-cleo").isFollowed == true }

        // Flipping the state recomposes into FollowListRoute for my own Following tab.
        onList.value = true
        waitForText("Cleo")
        // The wait for the "Followers" segment ensures the list screen has rendered before its
        // buttons are collected.
        waitUntil(15_000) { rule.onAllNodes(hasText("Followers")).fetchSemanticsNodes().isNotEmpty() }
        // The segment and the row's button both read "Following"; the row's is the lower one.
        val following = rule.onAllNodes(hasText("Following") and hasClickAction()).fetchSemanticsNodes()
        nodeById(following.maxBy { it.boundsInRoot.top }).performClick()
        // Unfollowing from the row must reach the server, as seen from a fresh profile load.
        waitUntil(15_000) { profileOf("u-cleo").isFollowed == false }
    }

    @Test
    fun m3FollowersAndFollowingTabs() {
        val me = newUser()
        val opened = mutableListOf<String>()
        show {
            FollowListRoute(
                target = FollowListTarget("u-ava", FollowListTab.Followers),
                currentUserId = me,
                onBack = {},
                onUserSelected = { opened += it },
            )
        }
        // u-ava's Followers tab lists both Ben and Cleo. Her Following tab lists Ben but not Cleo.
        waitForText("Ben")
        rule.onNodeWithText("Cleo").assertExists()

        rule.onNode(hasText("Following") and hasClickAction()).performClick()
        waitForNoText("Cleo")
        waitForText("Ben")
        rule.onNodeWithText("Ben").performClick()
        // Tapping a row reports that user's id through onUserSelected.
        assertEquals(listOf("u-ben"), opened)
    }

    @Test
    fun m4DiscoverPeopleOnAnEmptyFollowingList() {
        val me = newUser()
        show {
            FollowListRoute(
                target = FollowListTarget(me, FollowListTab.Following),
                currentUserId = me,
                onBack = {},
                onUserSelected = {},
            )
        }
        // A new user follows nobody, so the Following tab offers suggestions with Follow buttons.
        waitForText("Discover")
        waitForText("Follow")
        val cards = rule.onAllNodes(hasText("Follow") and hasClickAction()).fetchSemanticsNodes()
        nodeById(cards.first()).performClick()
        // The first card counts as followed once fewer clickable "Follow" nodes remain than were
        // collected.
        waitUntil(15_000) { rule.onAllNodes(hasText("Follow") and hasClickAction()).fetchSemanticsNodes().size < cards.size }
        val following = AppRuntimeGraph.createFollowListViewModel(me, FollowListTab.Following)
        // The follow may still be on its way to the server: reload until it shows.
        waitUntil(30_000, "my following") {
            // A reload starts only when none is running and the list is still empty, so loads
            // don't pile up while the follow is on its way.
            following.uiState.value.let { if (!it.isFollowingLoading && it.following.isEmpty()) following.load() }
            following.uiState.value.following.isNotEmpty()
        }
        // Exactly one follow must come out of the single tap.
        assertEquals(1, following.uiState.value.following.size)
    }

    /**
     * The route reads signal.intValue, so changing the passed state recomposes it with a new
     * refreshSignal.
     */
    private fun showDrafts(
        signal: androidx.compose.runtime.MutableIntState = mutableIntStateOf(0),
        onGameSelected: (FeedHomeItemUi) -> Unit = {},
        onResultRequested: (FeedHomeItemUi) -> Unit = {},
        onEditCaption: (Game) -> Unit = {},
    ) {
        // The graph's drafts view model is reset before the route is composed.
        AppRuntimeGraph.createDraftsViewModel().reset()
        show {
            DraftsTabRoute(
                refreshSignal = signal.intValue,
                onGameSelected = onGameSelected,
                onResultRequested = onResultRequested,
                onEditCaption = onEditCaption,
            )
        }
    }

    @Test
    fun j1DraftsShownAndRefreshedWhenTheTabAppears() {
        newUser()
        val (_, first) = newGame("A first draft on the tab", publish = false)
        val signal = mutableIntStateOf(0)
        showDrafts(signal)
        waitForText(first)

        // The second draft is created after the tab has loaded, so it must stay hidden until the
        // signal changes.
        val (_, second) = newGame("A second draft made later", publish = false)
        rule.onNodeWithText(second).assertDoesNotExist()
        // Bumping the signal is the only trigger given for the tab to reload.
        signal.intValue += 1
        waitForText(second)
    }

    @Test
    fun j2ContinueADraftByItsStatus() {
        newUser()
        val (id, title) = newGame("A pending draft to continue", publish = false)
        val chats = mutableListOf<String?>()
        val results = mutableListOf<String?>()
        showDrafts(onGameSelected = { chats += it.gameId }, onResultRequested = { results += it.gameId })
        waitForText(title)
        // A draft fresh from newGame is opened through onGameSelected, and nothing goes to
        // onResultRequested.
        rule.onNodeWithText(title).performClick()
        assertEquals(listOf(id), chats)
        assertTrue(results.isEmpty())
    }

    @Test
    fun j3DeleteADraft() {
        newUser()
        val (_, keep) = newGame("A draft to keep here", publish = false)
        val (_, drop) = newGame("A draft to drop here", publish = false)
        showDrafts()
        // Waiting for the later draft means both drafts have loaded before one is removed.
        waitForText(drop)

        nodeById(moreButtonOfCard(drop)).performClick()
        rule.onNodeWithText("Delete").performClick()
        waitForText("Delete this draft?")
        // As with posts, the last clickable "Delete" node is taken as the dialog's confirm button.
        rule.onAllNodes(hasText("Delete") and hasClickAction()).fetchSemanticsNodes().last().let { nodeById(it).performClick() }
        waitForNoText(drop)
        rule.onNodeWithText(keep).assertExists()
        val drafts = AppRuntimeGraph.createDraftsViewModel()
        // A refreshed load from the backend confirms the deletion was stored and is not only
        // hidden on screen.
        drafts.loadDrafts(refresh = true)
        waitUntil(message = "drafts reloaded") { !drafts.uiState.value.isRefreshing && !drafts.uiState.value.isLoading }
        assertFalse(drafts.uiState.value.drafts.any { it.title == drop })
    }

    @Test
    fun j4EditADraftsCaption() {
        newUser()
        val (id, title) = newGame("A draft to caption", publish = false)
        val edited = mutableListOf<String>()
        showDrafts(onEditCaption = { edited += it.id })
        waitForText(title)
        nodeById(moreButtonOfCard(title)).performClick()
        rule.onNodeWithText("Edit caption").performClick()
        assertEquals(listOf(id), edited)
        // Choosing the action closes the sheet, so its "Edit caption" item is gone.
        rule.onNodeWithText("Edit caption").assertDoesNotExist()
    }

    @Test
    fun o3BlockAndUnblockFromTheProfile() {
        newUser()
        show {
            OtherUserProfileRoute(
                userId = "u-ben",
                currentUserId = null,
                onBack = {},
                onBrowseGames = { _, _ -> },
                onFollowListRequested = {},
                onReportUser = {},
                onShareProfile = {},
            )
        }
        // Ben's game Star Catcher shows that the profile and its games have loaded before
        // blocking.
        waitForText("Star Catcher")
        // The header "…" has no text, so headerMoreButton finds it by position.
        nodeById(headerMoreButton()).performClick()
        rule.onNodeWithText("Block").performClick()
        waitForText("Blocked user")
        // The backend must mark Ben as blocked by me, and his games must leave the screen.
        assertEquals(true, profileOf("u-ben").blockedByMe)
        rule.onNodeWithText("Star Catcher").assertDoesNotExist()

        // Unblocking must restore both his games and the backend flag.
        rule.onNode(hasText("Unblock") and hasClickAction()).performClick()
        waitForText("Star Catcher")
        assertEquals(false, profileOf("u-ben").blockedByMe)
    }
}
