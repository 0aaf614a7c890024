/*
 * Builds the top of another user's profile and the two special cells of its grid. The header
 * stacks a cropped background, a row of back and more icons, and a centred column in one Box. The
 * column holds the avatar, name, counts and action buttons. Every tap goes straight to a callback
 * or to showMoreMenu, so the header keeps no state of its own. Both grid cells fill the width: a
 * fixed-height loader while the first page loads, and OtherUserProfileEmptyItem for an empty tab.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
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
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.users.domain.model.UserProfile

/**
 * Header of another user's profile, laid out like the own profile's header: back and more icons,
 * avatar, name, counts, then follow (or unblock, while blocked) and share. The more icon only sets
 * [showMoreMenu]; the owner shows the sheet.
 */
@Composable
fun OtherUserProfileHeader(
    onBack: () -> Unit,
    showMoreMenu: MutableState<Boolean>,
    profile: UserProfile?,
    userName: String,
    context: Context,
    onFollowersClick: () -> Unit,
    onFollowingClick: () -> Unit,
    isBlocked: Boolean,
    onToggleBlock: () -> Unit,
    onToggleFollow: () -> Unit,
    onShare: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // matchParentSize gives the image the Box's size without taking part in measuring it. The
        // header height therefore comes from the icons and the column, and the background is
        // cropped to that height.
        Image(
            painter = painterResource(R.drawable.profile_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        // The icon row and the column both start under the status bar. The column adds 20 dp more,
        // so the avatar sits lower than the icons' top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPaddingCompat()
                .padding(start = 16.dp, top = 6.dp, end = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            ProfileTopIcon(type = TabIconType.ChevronLeft, onClick = onBack)
            ProfileTopIcon(type = TabIconType.EllipsisHorizontal, onClick = { showMoreMenu.value = true })
        }
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPaddingCompat()
                .padding(top = 20.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Modifier order makes the ring: the size is 100 dp, a 4 dp white border is drawn
            // inside that edge, 4 dp of padding follows, and then the clip. The image is therefore
            // a 92 dp circle meeting the ring's inner edge.
            Avatar(
                imageUrl = profile?.avatar,
                modifier = Modifier
                    .size(100.dp)
                    .border(width = 4.dp, color = AppColors.white, shape = CircleShape)
                    .padding(4.dp)
                    .clip(CircleShape),
            )
            // Long names stay on one line and end in an ellipsis.
            Text(
                text = userName,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .padding(horizontal = 16.dp),
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Counts arrive nullable while the profile is loading, and formatProfileCount
                // receives the null as is. The likes stat has no onClick, so it is the one count
                // that opens no list.
                ProfileStat(
                    value = formatProfileCount(profile?.followersCount),
                    label = AppStrings.Profile.followers.get(context),
                    onClick = onFollowersClick,
                    modifier = Modifier.weight(1f),
                )
                ProfileStat(
                    value = formatProfileCount(profile?.followingCount),
                    label = AppStrings.Profile.following.get(context),
                    onClick = onFollowingClick,
                    modifier = Modifier.weight(1f),
                )
                ProfileStat(
                    value = formatProfileCount(profile?.likesCount),
                    label = AppStrings.Profile.likes.get(context),
                    modifier = Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // While blocked, unblock takes the follow button's place and share stays beside
                // it. Each button takes half the row through weight.
                if (isBlocked) {
                    ProfilePillButton(
                        text = AppStrings.Share.moderation_unblock.get(context),
                        modifier = Modifier.weight(1f),
                        onClick = onToggleBlock,
                    )
                } else {
                    // A missing profile or a null flag counts as not followed, so the button reads
                    // follow and is highlighted.
                    val followed = profile?.isFollowed == true
                    // As in the follow lists, the brand colour marks the action still to take.
                    ProfileFollowButton(
                        text = (if (followed) AppStrings.Profile.following else AppStrings.Profile.follow).get(context),
                        highlighted = !followed,
                        onClick = onToggleFollow,
                        modifier = Modifier.weight(1f),
                        height = 40.dp,
                    )
                }
                ProfilePillButton(
                    text = AppStrings.Profile.shareProfile.get(context),
                    modifier = Modifier.weight(1f),
                    onClick = onShare,
                )
            }
        }
    }
}

/** Full-width loading cell of another user's profile grid while the first page loads. */
@Composable
fun LazyGridItemScope.loadingGridItemContent() {
    // The 420 dp height gives the loader a fixed block to centre in while the grid has no pages.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(420.dp),
        contentAlignment = Alignment.Center,
    ) {
        CatnipLoader()
    }
}

/** Empty-state cell of another user's profile grid ([OtherUserProfileEmptyItem]). */
@Composable
fun LazyGridItemScope.emptyGridItemContent(
    isLikesTab: Boolean,
    context: Context,
    onBrowseGames: () -> Unit,
) {
    // The empty item is built from the same three arguments and invoked at once, with this grid
    // item scope as the receiver of the with block.
    with(OtherUserProfileEmptyItem(isLikesTab, context, onBrowseGames)) { invoke() }
}
