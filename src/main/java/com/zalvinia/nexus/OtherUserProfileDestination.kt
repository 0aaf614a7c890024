/*
 * Shows another user's profile as an overlay, taking the profile's user id from the typed route
 * stored in the back-stack entry. Each profile action becomes a navigation call on the shared
 * controller. Feed details and follow lists pass their payloads through OverlayArgStore. Sharing
 * instead writes a ProfileShareTarget into state that the caller owns. Home pops back to NavHome,
 * which stays on the stack, and only then selects the Home tab.
 */
package com.zalvinia.nexus

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.home.domain.HomeTab

/** Other user profile overlay — [NavOtherProfile] route. */
internal class OtherUserProfileDestination(
  private val currentUserId: String,
  private val nav: NavHostController,
  private val argStore: OverlayArgStore,
  private val onTabSelected: (HomeTab) -> Unit,
  private val overlayModifier: Modifier,
  private val profileShareTarget: MutableState<ProfileShareTarget?>,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // The route is decoded from the entry's arguments, so the id is fixed for this back-stack
    // entry.
    val userId = entry.toRoute<NavOtherProfile>().userId
    // The viewer's id is captured once so that isSelf can compare it with the shared profile's id.
    val myUid = currentUserId
    // Share does nothing when buildProfileShareUrl returns null; isSelf is true only when the
    // viewer shares their own profile.
    OtherUserProfileRoute(
      userId = userId,
      currentUserId = myUid,
      onBack = { nav.popBackStack() },
      onOpenFeedDetails = { items, index -> nav.toFeedDetails(argStore, FeedDetailsTarget(items, index)) },
      onOpenFollowList = { target -> nav.toFollowList(argStore, target) },
      onReportUser = { reportedId -> nav.toReportUser(reportedId) },
      onShareProfile = { profileUserId ->
        buildProfileShareUrl(profileUserId)?.let { shareUrl ->
          toProfileShare(
            profileShareTarget,
            ProfileShareTarget(shareUrl = shareUrl, userId = profileUserId, isSelf = profileUserId == myUid),
          )
        }
      },
      onHome = {
        nav.popBackStack(NavHome, inclusive = false)
        onTabSelected(HomeTab.Home)
      },
      modifier = overlayModifier,
    )
  }
}
