/*
 * Holds the home shell's tab bar and the small actions that screens call: opening pushes,
 * published games and game pages, deleting a feed item, messaging an author, and thin forwards to
 * the navigation helpers. Navigation actions take the NavHostController and the OverlayArgStore,
 * so whole items travel through the store rather than the route. Backend calls go through
 * AppRuntimeGraph use cases, and a thrown error or a non-Success result means nothing is done.
 * openPushIntent turns the route collector's state writes into plain callbacks through
 * HandOnState.
 */
package com.zalvinia.nexus

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.home.presentation.HomeTabBarUiState
import com.zalvinia.nexus.push.PushOpenIntent
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope

/**
 * The home tab bar: one icon per tab, the Activity badge, and a spinner on the tab being
 * refreshed. A tap on the selected tab goes to onTabReselected, any other tap to onTabSelected.
 */
@Composable
internal fun MainTabBar(
    state: HomeTabBarUiState,
    onTabSelected: (HomeTab) -> Unit,
    onTabReselected: (HomeTab) -> Unit,
    refreshingTab: HomeTab?,
    modifier: Modifier = Modifier,
) {
    // The bar is 56dp tall and sits above the navigation-bar inset.
    Row(
        modifier = modifier.background(AppColors.backgroundPage).navigationBarsPadding().height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (item in state.items) {
            // Each tab takes an equal weighted share of the row. Its test tag is built from the
            // tab's route, and taps show no ripple because indication is null.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .testTag("tab_${item.tab.route}")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { if (item.isSelected) onTabReselected(item.tab) else onTabSelected(item.tab) },
                contentAlignment = Alignment.Center,
            ) {
                // While this tab refreshes, the spinner replaces its icon entirely. A null
                // refreshingTab shows icons on every tab.
                if (refreshingTab == item.tab) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = AppColors.brandPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The Create action is drawn larger than the other tabs, at 32dp against 26dp.
                    CatnipIcon(
                        type = item.tab.icon(),
                        modifier = Modifier.size(if (item.isCreateAction) 32.dp else 26.dp),
                        selected = item.isSelected,
                    )
                }
                // The badge is drawn only when badgeText is non-null. It is shifted 12dp right and
                // 10dp up from the centre, so it sits over the icon's top-right corner.
                item.badgeText?.let { badge ->
                    Text(
                        text = badge,
                        color = AppColors.white,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .offset(x = 12.dp, y = (-10).dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(AppColors.semanticError)
                            .padding(horizontal = 5.dp),
                    )
                }
            }
        }
    }
}

/**
 * The when is exhaustive over HomeTab, so a new tab will not compile until it is given an icon.
 */
private fun HomeTab.icon(): TabIconType = when (this) {
    HomeTab.Home -> TabIconType.Home
    HomeTab.Drafts -> TabIconType.Draft
    HomeTab.Create -> TabIconType.Plus
    HomeTab.Activity -> TabIconType.Bell
    HomeTab.Profile -> TabIconType.Profile
}

/**
 * Opens the screen an opened push or link names, through [HomeShellRouteCollector]; the
 * template and web page it sets are handed on.
 */
internal suspend fun openPushIntent(
    intent: PushOpenIntent,
    scope: CoroutineScope,
    context: Context,
    onTabSelected: (HomeTab) -> Unit,
    nav: NavHostController,
    argStore: OverlayArgStore,
    onTemplate: (GameTemplate) -> Unit,
    onWebPage: (WebPageTarget) -> Unit,
) {
    // A fresh collector is built for each intent. It writes its chosen template and web page into
    // MutableStates, and the HandOnState wrappers turn each write into a call of onTemplate or
    // onWebPage.
    HomeShellRouteCollector(scope, context, onTabSelected, nav, argStore, HandOnState(onTemplate), HandOnState(onWebPage))
        .emit(intent)
}

/** A state whose every value set is handed on. */
private class HandOnState<T : Any>(private val handOn: (T) -> Unit) : MutableState<T?> {
    /**
     * Setting null clears the held value without calling handOn. Any non-null value is handed on
     * again, even one equal to the current value.
     */
    override var value: T? = null
        set(v) {
            field = v
            v?.let(handOn)
        }

    override fun component1() = value
    /**
     * The destructured setter goes through value, so it hands on as well.
     */
    override fun component2(): (T?) -> Unit = { value = it }
}

/** Opens a game by id: details when published, its result otherwise, a toast when not found. */
internal suspend fun openPublishedGame(context: Context, gameId: String, nav: NavHostController, argStore: OverlayArgStore) {
    // The caller keeps its own loading flag, so the one loadPublishedGame clears is a throwaway.
    loadPublishedGame(context, gameId, androidx.compose.runtime.mutableStateOf(true), nav, argStore)
}

/** Deletes the item's game; true only when the backend confirmed it. */
internal suspend fun deleteFeedItem(item: FeedHomeItemUi): Boolean {
    // A null or blank id returns false without a backend call.
    val gameId = item.gameId?.takeIf { it.isNotBlank() } ?: return false
    // getOrNull turns a thrown exception into null, so a thrown error and a failed result both
    // give false.
    return runCatching { AppRuntimeGraph.deleteGameUseCase()(gameId) }.getOrNull() is AppResult.Success
}

/**
 * editCaption, makeCopy and shareMedia only forward to the navigation helpers. Those put the item
 * into argStore and navigate with the returned token.
 */
internal fun editCaption(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) =
    toEditCaption(nav, argStore, item)

internal fun makeCopy(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) =
    toMakeCopy(nav, argStore, item)

internal fun shareMedia(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi, mode: ShareMediaMode) =
    toShareMedia(nav, argStore, item, mode)

/** Looks the game up and opens its page in the in-app web page, after onNavigate; a game without a page opens nothing. */
internal suspend fun openGameRoute(nav: NavHostController, onNavigate: () -> Unit, gameId: String) {
    // A thrown lookup, a non-Success result, or a null or blank htmlUrl all return silently.
    // onNavigate runs only once a URL is known.
    val result = runCatching { AppRuntimeGraph.getGameDetailUseCase()(gameId) }.getOrNull()
    val game = (result as? AppResult.Success)?.value ?: return
    val url = game.htmlUrl?.takeIf { it.isNotBlank() } ?: return
    onNavigate()
    nav.navigate(NavWebPage(url, game.title))
}

/** Hands the author's profile link to the system share sheet, to send it in a message. */
internal suspend fun messageAuthor(authorId: String, context: Context) {
    // No share sheet appears when no profile URL can be built for the id.
    val link = buildProfileShareUrl(authorId) ?: return
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
