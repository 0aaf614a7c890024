/*
 * Draws the top of a profile screen: a cropped background image, with a row of two icon buttons
 * and a centred column holding the avatar, title, three count stats and two pill buttons laid over
 * it. ProfileTabContent gets all data and callbacks from its constructor and renders them when it
 * is called as a composable function. It changes no data itself. Taps either call the supplied
 * lambdas or set the shared showEditProfile state, which the avatar and the edit button both set
 * to true for the owner to observe.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.UserProfile
import com.zalvinia.nexus.users.presentation.FollowListTab

/**
 * Each instance holds one snapshot of profile values and callbacks. showEditProfile is the only
 * mutable input, and this class only ever writes true to it.
 */
internal class ProfileTabContent(
    private val onAssetsRequested: () -> Unit,
    private val onSettingsRequested: () -> Unit,
    private val profileLoaded: Boolean,
    private val signedInAvatarUrl: String?,
    private val avatarUrl: String?,
    private val title: String,
    private val showEditProfile: MutableState<Boolean>,
    private val profile: UserProfile?,
    private val currentUserId: String?,
    private val context: Context,
    private val onFollowListRequested: (FollowListTarget) -> Unit,
    private val onShareProfile: (String?) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The Box takes its size from the icon row and the column. The background image matches
        // that size and does not affect it.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize keeps the image out of the Box's measurement, and Crop fills the
            // header without stretching the image.
            Image(
                painter = painterResource(R.drawable.profile_background),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPaddingCompat()
                    .padding(start = 16.dp, top = 6.dp, end = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // This empty 32dp slot takes the left side, so SpaceBetween pushes the icon group
                // to the right edge.
                Box(modifier = Modifier.size(32.dp))
                Row (
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ProfileTopIcon(
                        type = TabIconType.Assets,
                        onClick = onAssetsRequested
                    )
                    ProfileTopIcon(
                        type = TabIconType.Settings,
                        onClick = onSettingsRequested
                    )
                }
            }
            // The column gets the same statusBarsPaddingCompat as the icon row, so both are offset
            // by the same amount at the top.
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPaddingCompat()
                    .padding(top = 20.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Modifier order matters here. The 4dp white border is drawn at the full 100dp
                // edge, the padding insets the image by 4dp, and the clip then rounds that inner
                // area, so the image sits inside the ring. A tap anywhere on it sets
                // showEditProfile.
                Avatar(
                    imageUrl = avatarUrl,
                    modifier = Modifier
                        .size(100.dp)
                        .border(
                            width = 4.dp,
                            color = AppColors.White,
                            shape = CircleShape
                        )
                        .padding(4.dp)
                        .clip(CircleShape)
                        .clickable { showEditProfile.value = true },
                    fallbackUrl = if (profileLoaded) signedInAvatarUrl else null,
                )
                // One line with an ellipsis keeps long titles from pushing the stats down.
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .padding(horizontal = 16.dp),
                    color = AppColors.TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Each stat has weight 1f, so each gets one third of the row width after the two
                // 8dp gaps and the 20dp side padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The profile's own id is preferred and currentUserId is used otherwise. If
                    // both are null, the followers and following stats get a null onClick.
                    val profileUserId = profile?.userId ?: currentUserId
                    // The same id is paired with a different FollowListTab here and in the stat
                    // below, so the follow list opens on the matching tab.
                    ProfileStat(
                        value = formatProfileCount(profile?.followersCount),
                        label = AppStrings.Profile.followers.get(context),
                        onClick = profileUserId?.let {
                            { onFollowListRequested(FollowListTarget(it, FollowListTab.Followers)) }
                        },
                        modifier = Modifier.weight(1f)
                    )
                    ProfileStat(
                        value = formatProfileCount(profile?.followingCount),
                        label = AppStrings.Profile.following.get(context),
                        onClick = profileUserId?.let {
                            { onFollowListRequested(FollowListTarget(it, FollowListTab.Following)) }
                        },
                        modifier = Modifier.weight(1f)
                    )
                    // Likes gets no onClick, unlike the other two stats.
                    ProfileStat(
                        value = formatProfileCount(profile?.likesCount),
                        label = AppStrings.Profile.likes.get(context),
                        modifier = Modifier.weight(1f)
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This button sets the same flag as tapping the avatar, so both open the same
                    // editor path.
                    ProfilePillButton(
                        text = AppStrings.Profile.editProfile.get(context),
                        modifier = Modifier.weight(1f),
                        onClick = { showEditProfile.value = true }
                    )
                    // The button is marked selected. It passes profile?.userId with no
                    // currentUserId fallback, so onShareProfile can receive null while the profile
                    // is absent.
                    ProfilePillButton(
                        text = AppStrings.Profile.shareProfile.get(context),
                        modifier = Modifier.weight(1f),
                        selected = true,
                        onClick = {
                            onShareProfile(profile?.userId)
                        }
                    )
                }
            }
        }
    }
}
