/*
 * Robolectric tests that drive the user profile, follow-list and drafts view models from
 * AppRuntimeGraph against the test backend, with fresh accounts made by signUpNewUser in each
 * test. Small helpers at the top do the shared setup of signing up, making games and loading
 * profiles. Each step triggers a view model action, then polls uiState with waitUntil until the
 * loading or processing flags settle, and only then asserts. The user signed up most recently acts
 * as the caller, so the order of newUser and newGame calls decides who owns each game, like and
 * follow.
 */
package com.zalvinia.nexus.users

import android.graphics.Bitmap
import android.graphics.Color
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.bitmapToAvatarPart
import com.zalvinia.nexus.holdingAnswersTo
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.users.presentation.FollowListTab
import com.zalvinia.nexus.users.presentation.OtherUserProfileViewModel
import com.zalvinia.nexus.users.presentation.UserProfileTab
import com.zalvinia.nexus.users.presentation.UserProfileViewModel
import com.zalvinia.nexus.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android framework on the JVM, so Bitmap, Color and the view models run
 * here without a device.
 */
@RunWith(RobolectricTestRunner::class)
class UsersJobsTest {

    /** Signs up a fresh user and answers its id. */
    private fun newUser(): String = signUpNewUser().state.value.currentUser!!.id

    /** A game of the signed-in user, made through the create flow; published when asked. */
    private fun newGame(prompt: String, publish: Boolean): String {
        val vm = AppRuntimeGraph.createCreateGameViewModel()
        vm.createFromPrompt(prompt)
        // The wait also ends on an error, so a failed create fails at once instead of running into
        // the timeout.
        waitUntil(message = "game created") { vm.uiState.value.createdGameId != null || vm.uiState.value.error != null }
        // checkNotNull turns the view model's error into the failure message.
        val id = checkNotNull(vm.uiState.value.createdGameId) { vm.uiState.value.error.toString() }
        if (publish) {
            // The last argument gets at most the first 20 characters of the prompt, e.g. "A frog
            // hops across lily pads" gives "A frog hops across l".
            val published = runBlocking { AppRuntimeGraph.publishGameUseCase()(id, 1, prompt.take(20)) }
            assertTrue("publish: $published", published is AppResult.Success)
        }
        return id
    }

    /** The shared home profile view model, emptied and loaded for the signed-in user. */
    private fun myProfile(): UserProfileViewModel {
        val vm = AppRuntimeGraph.createUserProfileViewModel()
        vm.reset()
        vm.loadMyProfile()
        // Waiting on the creations flag as well means the tests read the final creations list, not
        // one still loading.
        waitUntil(message = "my profile") { vm.uiState.value.let { !it.isLoading && !it.isCreationsLoading && it.profile != null } }
        return vm
    }

    /**
     * Loads userId's profile as the signed-in user sees it, waiting for both the profile and its
     * creations.
     */
    private fun otherProfile(userId: String): OtherUserProfileViewModel {
        val vm = AppRuntimeGraph.createOtherUserProfileViewModel(userId)
        vm.load()
        waitUntil(message = "profile of $userId") { vm.uiState.value.let { !it.isLoading && !it.isCreationsLoading && it.profile != null } }
        return vm
    }

    @Test
    fun l1MyProfileWithTabs() {
        newUser()
        val published = newGame("A frog hops across lily pads", publish = true)
        val draft = newGame("A rocket draft never shown", publish = false)
        // This game is not made by the user, so it must already exist on the test backend; it
        // should be the only entry on the Likes tab.
        assertTrue(runBlocking { AppRuntimeGraph.likeGameUseCase()("g-maze-run", true) } is AppResult.Success)

        val vm = myProfile()
        val state = vm.uiState.value
        // Two games were made but only one published: the counts and creations must leave the
        // draft out.
        assertEquals(1, state.profile!!.postsCount)
        assertEquals(1, state.profile!!.taskCount)
        assertEquals(listOf(published), state.creations.map { it.id })
        assertFalse(state.creations.any { it.id == draft })

        vm.selectTab(UserProfileTab.Likes)
        // The non-empty check keeps the wait from passing in the moment after selectTab, before
        // the likes load has started.
        waitUntil(message = "likes tab") { !vm.uiState.value.isLikesLoading && vm.uiState.value.likes.isNotEmpty() }
        assertEquals(listOf("g-maze-run"), vm.uiState.value.likes.map { it.id })
        assertEquals(true, vm.uiState.value.likes.single().isLiked)

        // A profile load still on its way when the account changes (reset) is dropped with it.
        holdingAnswersTo("/api/v1/users/profile") { asked ->
            vm.loadCurrentUserProfile()
            // Resetting only after the request has gone out makes sure the load is really in
            // flight.
            waitUntil(message = "profile asked") { asked() }
            vm.reset()
        }
        // The wait is expected to time out and runCatching swallows that; the 2 seconds give a
        // late answer time to set the profile wrongly.
        runCatching { waitUntil(timeoutMs = 2_000) { vm.uiState.value.profile != null } }
        assertEquals(null, vm.uiState.value.profile)
    }

    @Test
    fun l2EditMyDisplayName() {
        val me = newUser()
        val vm = myProfile()
        // 20 characters once trimmed: the longest name the edit sheet lets through
        val name = "Captain Frogsworth 1"
        var saved = false
        // The name goes in with spaces on both sides and is expected back trimmed; the callback
        // only marks completion.
        vm.updateProfile("  $name  ") { saved = true }
        waitUntil(message = "name saved") { saved || vm.uiState.value.updateProfileError != null }
        assertEquals(null, vm.uiState.value.updateProfileError)
        assertEquals(name, vm.uiState.value.profile!!.username)
        // Reading it through a separate view model checks the backend, not only local state.
        assertEquals(name, otherProfile(me).uiState.value.profile!!.username)
    }

    @Test
    fun blankDisplayNameIsRefusedBeforeAnyRequest() {
        val me = newUser()
        val vm = myProfile()
        val before = vm.uiState.value.profile!!.username
        // No wait follows: the error must be set synchronously by this call, before any request.
        vm.updateProfile("   ")
        assertEquals("Username is required", vm.uiState.value.updateProfileError)
        assertFalse(vm.uiState.value.isUpdatingProfile)
        // The stored name, read back through another view model, is unchanged.
        assertEquals(before, otherProfile(me).uiState.value.profile!!.username)
    }

    @Test
    fun l3UploadCroppedAvatar() {
        val me = newUser()
        val vm = myProfile()
        val before = vm.uiState.value.profile!!.avatar
        val cropped = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }
        vm.uploadAvatar(bitmapToAvatarPart(cropped))
        // Done once the upload flag is clear and the avatar differs from the one before.
        waitUntil(message = "avatar uploaded") { vm.uiState.value.let { !it.isUploadingAvatar && it.profile?.avatar != before } }
        val avatar = vm.uiState.value.profile!!.avatar
        assertNotNull(avatar)
        // The new avatar URL must point at the test server.
        assertTrue(avatar!!.startsWith(TestBackend.server.url))
        assertEquals(avatar, otherProfile(me).uiState.value.profile!!.avatar)
    }

    @Test
    fun l4DeleteCreation() {
        val me = newUser()
        val game = newGame("A snail race to delete", publish = true)
        val vm = myProfile()
        assertEquals(listOf(game), vm.uiState.value.creations.map { it.id })
        // Only an empty list ends the wait, so a failed delete times out.
        vm.deleteCreation(game)
        waitUntil(message = "creation removed") { vm.uiState.value.creations.isEmpty() }
        val reader = otherProfile(me)
        assertTrue(reader.uiState.value.creations.isEmpty())
        // The reader's posts count drops to 0 along with the creation.
        assertEquals(0, reader.uiState.value.profile!!.postsCount)
    }

    @Test
    fun m1AnotherUsersProfile() {
        val author = newUser()
        val game = newGame("A kite flies between towers", publish = true)
        assertTrue(runBlocking { AppRuntimeGraph.likeGameUseCase()("g-star-catch", true) } is AppResult.Success)
        // A second sign-up makes someone other than the author the caller, so the author is not
        // followed yet.
        newUser()

        val vm = otherProfile(author)
        val state = vm.uiState.value
        assertEquals(author, state.profile!!.userId)
        assertEquals(false, state.profile!!.isFollowed)
        assertEquals(listOf(game), state.creations.map { it.id })
        vm.selectTab(UserProfileTab.Likes)
        waitUntil(message = "likes tab") { !vm.uiState.value.isLikesLoading && vm.uiState.value.likes.isNotEmpty() }
        assertEquals(listOf("g-star-catch"), vm.uiState.value.likes.map { it.id })
    }

    @Test
    fun m2FollowAndUnfollow() {
        val target = newUser()
        val me = newUser()
        val vm = otherProfile(target)

        // The first toggle follows; the target is fresh, so its followers count goes from 0 to 1.
        vm.toggleFollow()
        waitUntil(message = "followed") { !vm.uiState.value.isFollowProcessing }
        assertEquals(true, vm.uiState.value.profile!!.isFollowed)
        assertEquals(1, vm.uiState.value.profile!!.followersCount)
        // The followers list, loaded separately, must hold exactly the caller.
        assertEquals(listOf(me), followers(target))

        vm.toggleFollow()
        waitUntil(message = "unfollowed") { !vm.uiState.value.isFollowProcessing }
        assertEquals(false, vm.uiState.value.profile!!.isFollowed)
        assertEquals(0, vm.uiState.value.profile!!.followersCount)
        assertEquals(emptyList<String>(), followers(target))
    }

    /**
     * Loads userId's followers through a fresh follow-list view model and returns their ids.
     */
    private fun followers(userId: String): List<String> {
        val list = AppRuntimeGraph.createFollowListViewModel(userId, FollowListTab.Followers)
        list.load()
        waitUntil(message = "followers") { !list.uiState.value.isFollowersLoading }
        return list.uiState.value.followers.map { it.userId }
    }

    @Test
    fun m3FollowersAndFollowingLists() {
        val first = newUser()
        val second = newUser()
        val me = newUser()
        // The caller follows both earlier users, so it follows two and has no followers.
        listOf(first, second).forEach { id ->
            val vm = otherProfile(id)
            vm.toggleFollow()
            waitUntil(message = "follow $id") { !vm.uiState.value.isFollowProcessing }
        }

        val mine = AppRuntimeGraph.createFollowListViewModel(me, FollowListTab.Followers)
        mine.load()
        waitUntil(message = "my followers") { !mine.uiState.value.isFollowersLoading }
        assertTrue(mine.uiState.value.followers.isEmpty())
        mine.selectTab(FollowListTab.Following)
        waitUntil(message = "my following") { !mine.uiState.value.isFollowingLoading && mine.uiState.value.following.isNotEmpty() }
        // Compared as a set, so the order of the following list is not asserted.
        assertEquals(setOf(first, second), mine.uiState.value.currentItems.map { it.userId }.toSet())
        // Each entry's isFollowing is true, because the caller follows all of them.
        assertTrue(mine.uiState.value.following.all { it.isFollowing })

        val theirs = AppRuntimeGraph.createFollowListViewModel(first, FollowListTab.Followers)
        theirs.load()
        waitUntil(message = "their followers") { !theirs.uiState.value.isFollowersLoading && theirs.uiState.value.followers.isNotEmpty() }
        assertEquals(listOf(me), theirs.uiState.value.followers.map { it.userId })
        // is_following tells whether the caller follows that user: nobody follows themself
        assertFalse(theirs.uiState.value.followers.single().isFollowing)
    }

    @Test
    fun m4RecommendedUsers() {
        val me = newUser()
        val vm = AppRuntimeGraph.createFollowListViewModel(me, FollowListTab.Following)
        vm.load()
        // Loading on the Following tab also fills the recommendations.
        waitUntil(message = "recommendations") { vm.uiState.value.recommendations.isNotEmpty() }
        val recommended = vm.uiState.value.recommendations
        assertFalse(recommended.any { it.userId == me })
        assertTrue(recommended.none { it.isFollowing })

        val pick = recommended.first()
        vm.toggleFollow(pick)
        // processingUserIds holds the ids whose follow request is still running.
        waitUntil(message = "follow recommended") { pick.userId !in vm.uiState.value.processingUserIds }
        // pick is a snapshot from before the toggle, so the new flag is read from current state.
        assertTrue(vm.uiState.value.recommendations.first { it.userId == pick.userId }.isFollowing)
        assertEquals(true, otherProfile(pick.userId).uiState.value.profile!!.isFollowed)
    }

    @Test
    fun j1DraftsPagedAndRefreshed() {
        newUser()
        // 21 drafts is one more than the 20 a page holds, so a second page must be needed.
        val made = (1..21).map { newGame("Draft number $it of a paging test", publish = false) }
        val vm = AppRuntimeGraph.createDraftsViewModel()
        vm.reset()
        vm.loadDrafts(refresh = true)
        waitUntil(message = "first page") { !vm.uiState.value.isLoading && vm.uiState.value.drafts.isNotEmpty() }
        assertEquals(20, vm.uiState.value.drafts.size)
        assertTrue(vm.uiState.value.hasMore)

        // Without refresh, the call fetches the next page and adds it to the list.
        vm.loadDrafts()
        waitUntil(message = "second page") { !vm.uiState.value.isLoadingMore }
        // 20 + 1 drafts together give every id made, and nothing is left to fetch.
        assertEquals(made.toSet(), vm.uiState.value.drafts.map { it.id }.toSet())
        assertFalse(vm.uiState.value.hasMore)

        val newest = newGame("A draft made after the list was shown", publish = false)
        vm.refreshOnAppear()
        // refreshOnAppear reloads from the first page, newest first, so the draft just made comes
        // first.
        waitUntil(message = "refreshed") { vm.uiState.value.drafts.firstOrNull()?.id == newest }
        // With 22 drafts the refreshed first page holds 20 again, and the other 2 are still to
        // fetch.
        assertEquals(20, vm.uiState.value.drafts.size)
        assertTrue(vm.uiState.value.hasMore)
    }

    @Test
    fun j3DeleteDraft() {
        val me = newUser()
        val keep = newGame("A draft to keep", publish = false)
        val drop = newGame("A draft to drop", publish = false)
        val vm = AppRuntimeGraph.createDraftsViewModel()
        vm.reset()
        vm.loadDrafts(refresh = true)
        // Waits for both drafts, so the delete is only tried against a full list.
        waitUntil(message = "drafts") { !vm.uiState.value.isLoading && vm.uiState.value.drafts.size == 2 }

        vm.deleteDraft(drop)
        waitUntil(message = "draft removed") { vm.uiState.value.drafts.none { it.id == drop } }
        assertEquals(listOf(keep), vm.uiState.value.drafts.map { it.id })
        // Only the kept draft still counts toward the owner's taskCount.
        assertEquals(1, otherProfile(me).uiState.value.profile!!.taskCount)
    }
}
