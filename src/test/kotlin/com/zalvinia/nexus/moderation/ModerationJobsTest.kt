/*
 * Drives moderation end to end through the app's real view models. It reports games, users and
 * comments, blocks creators, and checks the effect on feeds, profiles and the blocklist. Each
 * scenario signs up fresh users, so the signed-in account is always the one created last. A
 * published game belongs to whoever was signed in when publishedGame ran. Helpers start an
 * asynchronous load, then poll with waitUntil until the view-model state settles before asserting.
 * One test instead checks the pure ReportUiState functions, with no network at all.
 */
package com.zalvinia.nexus.moderation

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.blockUserAndNotify
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.home.presentation.HomeViewModel
import com.zalvinia.nexus.moderation.domain.model.ReportReason
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.report.presentation.ReportUiState
import com.zalvinia.nexus.report.presentation.ReportViewModel
import com.zalvinia.nexus.report.presentation.selectReason
import com.zalvinia.nexus.report.presentation.submitPayloadOrNull
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.toggleBlockedState
import com.zalvinia.nexus.users.presentation.OtherUserProfileViewModel
import com.zalvinia.nexus.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModerationJobsTest {

    /**
     * Signing up leaves the new user signed in; the id is read from the returned object's current
     * user.
     */
    private fun newUser(): String = signUpNewUser().state.value.currentUser!!.id

    /** A published game of the signed-in user. */
    private fun publishedGame(prompt: String): String {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromPrompt(prompt)
        // createFromPrompt works asynchronously, and createdGameId stays null until creation
        // finishes, so it doubles as the completion signal.
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        val game = create.uiState.value.createdGameId!!
        // Publishes as the signed-in user, passing the first 20 characters of the prompt as the
        // third argument. For example, the crab prompt becomes "A crab dances on the".
        assertTrue(runBlocking { AppRuntimeGraph.publishGameUseCase()(game, 1, prompt.take(20)) } is AppResult.Success)
        return game
    }

    private fun profile(userId: String): OtherUserProfileViewModel {
        val vm = AppRuntimeGraph.createOtherUserProfileViewModel(userId)
        vm.load()
        // A profile counts as ready only when the profile is present and both its own load and the
        // creations load have finished. Block state and creations are asserted on it separately.
        waitUntil(message = "profile") { vm.uiState.value.let { it.profile != null && !it.isLoading && !it.isCreationsLoading } }
        return vm
    }

    /** The game ids of a fresh home feed. */
    private fun feedGames(home: HomeViewModel, me: String): List<String?> {
        // The session id before refreshing is captured so the wait can tell the new feed from the
        // stale one. isFeedLoading alone may already be false before the refresh starts.
        val session = home.screenState.value.feed.feedSessionId
        home.refreshFeed(me)
        waitUntil(message = "feed") { home.screenState.value.let { !it.isFeedLoading && it.feed.feedSessionId != session } }
        return home.screenState.value.feed.items.map { it.gameId }
    }

    private fun report(target: ReportTarget, reasonCode: String): ReportViewModel {
        val vm = AppRuntimeGraph.createReportViewModel(target)
        waitUntil(message = "reasons of ${target.kind}") { vm.uiState.value.reasons.isNotEmpty() }
        vm.selectReason(vm.uiState.value.reasons.indexOfFirst { it.reasonCode == reasonCode })
        vm.submit()
        // Waits for either outcome, so a rejected report fails at the assertNull below instead of
        // timing out.
        waitUntil(message = "report of ${target.kind}") { vm.uiState.value.let { it.didSubmit || it.error != null } }
        assertNull(vm.uiState.value.error)
        return vm
    }

    @Test
    fun o1ReportGameUserAndComment() {
        newUser()
        val game = report(ReportTarget(ReportTarget.Kind.Game, "g-maze-run"), "violence")
        assertTrue(game.uiState.value.reasons.any { it.reasonCode == "ip" })
        report(ReportTarget(ReportTarget.Kind.User, "u-cleo"), "other")

        // Comment reports go through ModerationViewModel rather than ReportViewModel. The target
        // is the first comment of a seeded game.
        val comments = AppRuntimeGraph.createCommentsViewModel()
        comments.loadComments("g-cat-jump", isRefresh = true)
        waitUntil(message = "comments") { comments.uiState.value.comments.isNotEmpty() }
        val comment = ReportTarget(ReportTarget.Kind.Comment, comments.uiState.value.comments.first().commentId)
        val moderation = AppRuntimeGraph.createModerationViewModel()
        moderation.loadReportReasons(comment.kind)
        waitUntil(message = "comment reasons") { moderation.uiState.value.reportReasons.isNotEmpty() }
        assertTrue(moderation.uiState.value.reportReasons.any { it.reasonCode == "harassment" })
        moderation.submitReport(comment, "other", "Keeps posting the same link")
        // The report is done once submission has stopped and either a target id or an error was
        // recorded. Success is proved by the recorded id matching the comment.
        waitUntil(message = "comment report") { moderation.uiState.value.let { !it.isSubmittingReport && (it.reportSubmittedTargetId != null || it.error != null) } }
        assertEquals(comment.id, moderation.uiState.value.reportSubmittedTargetId)
    }

    @Test
    fun reportCarriesTextOnlyForOther() {
        // Pure state check with two reasons. With nothing selected, submit is disabled and there
        // is no payload. Index 5 is out of range and returns the same state. Spam at index 0 sends
        // no text, and other at index 1 sends its label as content.
        val state = ReportUiState(
            target = ReportTarget(ReportTarget.Kind.Game, "g-1"),
            reasons = listOf(ReportReason("spam", "Spam"), ReportReason("other", "Something else")),
        )
        assertFalse(state.isSubmitEnabled)
        assertNull(state.submitPayloadOrNull())
        assertEquals(state, state.selectReason(5))
        assertNull(state.selectReason(0).submitPayloadOrNull()!!.content)
        assertEquals("Something else", state.selectReason(1).submitPayloadOrNull()!!.content)
    }

    @Test
    fun o2BlockCreatorHidesTheirContent() {
        // The creator signs up and publishes. A second user then signs up and becomes the viewer
        // who blocks.
        val creator = newUser()
        val game = publishedGame("A crab dances on the beach")
        val me = newUser()
        val home = AppRuntimeGraph.createHomeViewModel()
        // The game must be visible first; otherwise its absence after blocking would prove
        // nothing.
        assertTrue(game in feedGames(home, me))

        val context = RuntimeEnvironment.getApplication()
        // Blocking reports back through a toast, whose text must match the localized string for
        // the application context.
        runBlocking { blockUserAndNotify(creator, context) }
        assertEquals(AppStrings.Share.toast_userBlocked.get(context), ShadowToast.getTextOfLatestToast())
        assertFalse(game in feedGames(home, me))
        assertEquals(true, profile(creator).uiState.value.profile!!.blockedByMe)
    }

    @Test
    fun o3BlockAndUnblockFromProfile() {
        val other = newUser()
        val game = publishedGame("A bee collects pollen in spring")
        val me = newUser()
        val home = AppRuntimeGraph.createHomeViewModel()
        val vm = profile(other)
        // Following first lets the test check that blocking also drops the follow.
        vm.toggleFollow()
        waitUntil(message = "followed") { !vm.uiState.value.isFollowProcessing }

        // blocked = false describes the current state, so this call blocks. The view model is
        // updated in place, as the immediate assertion shows.
        runBlocking { toggleBlockedState(blocked = false, userId = other, viewModel = vm) }
        assertEquals(true, vm.uiState.value.profile!!.blockedByMe)
        // A freshly loaded profile confirms the stored state, not only the local one.
        val seen = profile(other).uiState.value.profile!!
        assertEquals(true, seen.blockedByMe)
        assertEquals(false, seen.isFollowed)
        assertFalse(game in feedGames(home, me))

        // blocked = true now unblocks. The profile reloads, and both its creations and the feed
        // must show the game again.
        runBlocking { toggleBlockedState(blocked = true, userId = other, viewModel = vm) }
        waitUntil(message = "unblocked profile") { vm.uiState.value.let { it.profile?.blockedByMe == false && !it.isLoading && !it.isCreationsLoading } }
        assertEquals(listOf(game), vm.uiState.value.creations.map { it.id })
        assertTrue(game in feedGames(home, me))
    }

    @Test
    fun o4Blocklist() {
        val first = newUser()
        val second = newUser()
        // A third user signs up last and is the one who blocks the first two.
        newUser()
        listOf(first, second).forEach { id ->
            assertTrue(runBlocking { AppRuntimeGraph.blockUserUseCase()(id) } is AppResult.Success)
        }
        val vm = AppRuntimeGraph.createModerationViewModel()
        vm.loadBlockedUsers()
        waitUntil(message = "blocklist") { vm.uiState.value.let { !it.isLoading && it.blockedUsers.isNotEmpty() } }
        val blocked = vm.uiState.value.blockedUsers
        assertEquals(setOf(first, second), blocked.map { it.userId }.toSet())
        // Each blocklist entry must carry a username and a block time, not just an id.
        assertTrue(blocked.all { !it.username.isNullOrBlank() && it.blockedAt != null })

        // opening a blocked user shows their profile as blocked
        assertEquals(true, profile(blocked.first().userId).uiState.value.profile!!.blockedByMe)
    }
}
