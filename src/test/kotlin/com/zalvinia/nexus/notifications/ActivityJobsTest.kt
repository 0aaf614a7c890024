/*
 * Checks the activity feature through NotificationViewModel and HomeViewModel. activityForNewUser
 * first gives a fresh author one like, one comment and one follower on a published game. Each test
 * refreshes, waits for a settled state and acts. It often builds a second view model to prove the
 * change was stored rather than only held locally. The last test steps the home badge state
 * through its transitions directly on HomeUiState.
 */
package com.zalvinia.nexus.notifications

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.home.presentation.HomeTabBarUiState
import com.zalvinia.nexus.home.presentation.HomeUiState
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.NotificationType
import com.zalvinia.nexus.notifications.presentation.NotificationViewModel
import com.zalvinia.nexus.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {

    private fun loaded(vm: NotificationViewModel = AppRuntimeGraph.createNotificationViewModel()): NotificationViewModel {
        vm.refresh()
        // Ready means a load has finished, nothing is still loading and the summary counts have
        // arrived.
        waitUntil(message = "activity") { vm.uiState.value.let { it.hasLoaded && !it.isLoading && it.summary != null } }
        return vm
    }

    @Test
    fun n1ActivityListAndSummary() {
        val fan = activityForNewUser()
        val vm = loaded()
        val state = vm.uiState.value
        assertEquals(
            setOf(NotificationType.PostLive, NotificationType.NewLike, NotificationType.NewGameComment, NotificationType.NewFollower),
            state.items.map { it.type }.toSet(),
        )
        val like = state.items.single { it.type == NotificationType.NewLike }
        assertEquals(fan.fanId, like.actor!!.id)
        assertEquals(fan.fanName, like.actor!!.username)
        assertEquals(false, like.isRead)
        val summary = state.summary!!
        // Four unread items, one in each scene, so all is 4 and main, likes, comments and
        // followers are each 1.
        assertEquals(listOf(4, 1, 1, 1, 1), listOf(summary.all, summary.main, summary.likes, summary.comments, summary.followers))

        vm.selectScene(MsgScene.Comments)
        waitUntil(message = "comments scene") { vm.uiState.value.let { it.hasLoaded && !it.isLoading } }
        assertEquals(listOf(NotificationType.NewGameComment), vm.uiState.value.items.map { it.type })
    }

    @Test
    fun n2OpenMarkReadAndClearRedDot() {
        activityForNewUser()
        val vm = loaded()
        val like = vm.uiState.value.items.single { it.type == NotificationType.NewLike }
        vm.markRead(like)
        // The read flag flips in the list at once, while the summary catches up later; hence the
        // wait applies only to the counts.
        assertEquals(true, vm.uiState.value.items.single { it.id == like.id }.isRead)
        waitUntil(message = "summary after read") { vm.uiState.value.summary?.likes == 0 }
        assertEquals(3, vm.uiState.value.summary!!.all)

        vm.clearRedDot(MsgScene.Followers)
        waitUntil(message = "red dot cleared") { vm.uiState.value.summary?.followers == 0 }
        // Each step drops the total by one: 4, then 3 after reading the like, then 2 after
        // clearing the followers dot.
        assertEquals(2, vm.uiState.value.summary!!.all)

        val reader = loaded()
        val read = reader.uiState.value.items.filter { it.isRead == true }.map { it.type }.toSet()
        // A new view model reloads from the backend. Clearing the followers red dot has also
        // marked the follower item as read.
        assertEquals(setOf(NotificationType.NewLike, NotificationType.NewFollower), read)
    }

    @Test
    fun n3DeleteNotification() {
        activityForNewUser()
        val vm = loaded()
        val follow = vm.uiState.value.items.single { it.type == NotificationType.NewFollower }
        vm.deleteNotification(follow)
        waitUntil(message = "deleted") { vm.uiState.value.items.none { it.id == follow.id } }
        waitUntil(message = "summary after delete") { vm.uiState.value.summary?.followers == 0 }
        val reader = loaded()
        // Four items minus the deleted follower leaves three.
        assertEquals(3, reader.uiState.value.items.size)
        assertTrue(reader.uiState.value.items.none { it.id == follow.id })
    }

    @Test
    fun a11UnreadBadgeRefresh() {
        activityForNewUser()
        val home = AppRuntimeGraph.createHomeViewModel()
        // The badge is counted only while signed in, so authentication is reported first.
        home.onAuthenticationChanged(true)
        val vm = AppRuntimeGraph.createNotificationViewModel()
        vm.loadSummary()
        // The summary loaded by the notification view model reaches the home badge, which shows
        // all 4 unread items.
        waitUntil(message = "badge") { home.uiState.value.activityBadgeCount == 4 }
        assertEquals("4", home.screenState.value.tabBar.items.single { it.tab == HomeTab.Activity }.badgeText)

        vm.clearRedDot(MsgScene.Likes)
        waitUntil(message = "badge after clearing likes") { home.uiState.value.activityBadgeCount == 3 }

        home.onAuthenticationChanged(false)
        // Signing out zeroes the count straight away, with no wait.
        assertEquals(0, home.uiState.value.activityBadgeCount)
    }

    @Test
    fun badgeShowsUnreadCountsOnlyWhileSignedIn() {
        fun badge(state: HomeUiState) = HomeTabBarUiState.from(state).items.single { it.tab == HomeTab.Activity }.badgeText
        val signedIn = HomeUiState().onAuthenticationChanged(true)
        // 7 shows as is, 150 is capped to 99+, and a negative count shows no badge at all.
        assertEquals("7", badge(signedIn.finishBadgeRefresh(7)))
        assertEquals("99+", badge(signedIn.finishBadgeRefresh(150)))
        assertEquals(null, badge(signedIn.finishBadgeRefresh(-3)))
        // one refresh at a time; a failure keeps the count; nothing is counted while signed out
        val running = signedIn.finishBadgeRefresh(7).beginBadgeRefresh()
        // Starting a refresh while one is running changes nothing, and a failed refresh keeps the
        // last count of 7. Finishing or starting a refresh while signed out has no effect.
        assertEquals(running, running.beginBadgeRefresh())
        assertEquals("7", badge(running.failBadgeRefresh()))
        assertEquals(null, badge(HomeUiState().finishBadgeRefresh(5)))
        assertEquals(HomeUiState(), HomeUiState().beginBadgeRefresh())
    }
}
