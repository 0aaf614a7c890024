/*
 * Resolves a NavRemix entry to the feed item stored in OverlayArgStore under the route's token. It
 * then shows either the quick remix overlay or the full editor. Both publish paths pop back to
 * NavHome and select the Home tab. They also show a loading banner whose tap opens a preview built
 * from the new game id.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.home.domain.HomeTab

/** Remix overlay — [com.zalvinia.nexus.NavRemix] route. */
@Composable
internal fun RemixDestination(
  entry: NavBackStackEntry,
  argStore: OverlayArgStore,
  nav: NavHostController,
  onTabSelected: (HomeTab) -> Unit,
  context: Context,
  overlayModifier: Modifier,
) {
    val route = entry.toRoute<NavRemix>()
    // When the token no longer resolves, nothing is drawn and the entry is not popped.
    val item = argStore.get<FeedHomeItemUi>(route.token) ?: return
    val parentId = item.gameId
    // An item without a gameId cannot be remixed. The pop runs inside LaunchedEffect, so
    // navigation happens as a side effect after composition rather than during it.
    if (parentId == null) {
      LaunchedEffect(Unit) { nav.popBackStack() }
      return
    }
    // For example, non-empty assets with editMore false show the overlay; empty assets, or
    // editMore true, fall through to the editor.
    if (item.remixAssets.isNotEmpty() && !route.editMore) {
      // Edit code replaces this entry with a NavRemix that has the same token and editMore set to
      // true. The next composition therefore reaches the editor branch, provided the token still
      // resolves after the pop.
      RemixNowOverlay(
        gameId = parentId,
        assets = item.remixAssets,
        onBack = { nav.popBackStack() },
        onPublished = { newGameId ->
          nav.popBackStack(NavHome, inclusive = false)
          onTabSelected(HomeTab.Home)
          InAppBanner.show(
            message = AppStrings.Feed.remixQueuedMessage.get(context),
            leading = InAppBannerLeading.GradientLoading,
            onClick = {
              val published =
                createdGameInitialItem(
                  context = context,
                  gameId = newGameId,
                  title = null,
                )
              nav.toPreview(argStore, published)
            },
          )
        },
        onEditCode = {
          nav.popBackStack()
          nav.navigate(NavRemix(route.token, editMore = true))
        },
        modifier = overlayModifier,
      )
    } else {
      // The picture is looked up separately through pictureToken and may be null. Publish hands
      // the same item to the publish screen through the store.
      RemixEditorRoute(
        gameId = parentId,
        htmlUrl = item.htmlUrl,
        picture = argStore.get<RichContentBlock>(route.pictureToken),
        onBack = { nav.popBackStack() },
        onPublished = { newGameId ->
          nav.popBackStack(NavHome, inclusive = false)
          onTabSelected(HomeTab.Home)
          InAppBanner.show(
            message = AppStrings.Feed.remixQueuedMessage.get(context),
            leading = InAppBannerLeading.GradientLoading,
            onClick = {
              val published =
                createdGameInitialItem(
                  context = context,
                  gameId = newGameId,
                  title = null,
                )
              nav.toPreview(argStore, published)
            },
          )
        },
        onPublish = {
          nav.toPublish(argStore, item)
        },
        modifier = overlayModifier,
      )
    }
  }
