/*
 * Routes each opened push notification to a screen or home tab. The class collects a flow of
 * PushOpenIntent values, one emit call per intent. Intents that carry only ids call the navigation
 * helpers directly, passing nav and argStore. The game-detail and template-detail intents first
 * run a use-case lookup in routeScope. The other intents write the caller-owned webPageTarget
 * holder or call onTabSelected.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.push.PushOpenIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Routes an opened push notification to the matching screen or tab. */
internal class HomeShellRouteCollector(
    private val routeScope: CoroutineScope,
    private val context: Context,
    private val onTabSelected: (HomeTab) -> Unit,
    private val nav: NavHostController,
    private val argStore: OverlayArgStore,
    private val deepLinkTemplate: MutableState<GameTemplate?>,
    private val webPageTarget: MutableState<WebPageTarget?>,
) : FlowCollector<PushOpenIntent> {

    /**
     * Only the game-detail and template-detail branches suspend work; every other branch navigates
     * or switches tabs synchronously before emit returns.
     */
    override suspend fun emit(value: PushOpenIntent) {
        // The data-less intents are matched as objects by equality, and all the others by type.
        when (value) {
            is PushOpenIntent.GameDetail -> {
                // The coroutine captures this id and uses it both for the lookup and for the
                // preview fallback.
                val gameId = value.gameId
                // Launched in routeScope so the detail lookup does not hold up collection of the
                // next push intent.
                routeScope.launch {
                    // Both a thrown exception and a non-success result end up as null, so any
                    // failure takes the preview path below; a lookup cancelled with the screen ends
                    // here without navigating.
                    val result = runCatching { AppRuntimeGraph.getGameDetailUseCase()(gameId) }.getOrNull()
                    // runCatching also catches CancellationException and turns it into null, so
                    // without this check a cancelled lookup would reach the preview fallback and
                    // navigate anyway.
                    ensureActive()
                    // A non-Success AppResult and a Success holding null both leave game null
                    // here.
                    val game = (result as? AppResult.Success)?.value
                    if (game == null) {
                        // Details could not be loaded: fall back to a preview built from the id alone.
                        toPreview(nav, argStore, createdGameInitialItem(context, gameId, null))
                    } else if (game.status.wireValue == "published") {
                        // Feed details get a one-item list, starting at index 0.
                        toFeedDetails(nav, argStore, FeedDetailsTarget(listOf(game.toGameDetailsInitialItem()), 0))
                    } else {
                        // Any other status wire value, including one this code does not recognise,
                        // opens the result screen with the loaded details rather than the feed.
                        toResult(nav, argStore, game.toGameDetailsInitialItem())
                    }
                }
            }
            is PushOpenIntent.GameChat ->
                toGameChat(nav, argStore, createdGameInitialItem(context, value.gameId, null))
            is PushOpenIntent.GameResult ->
                toResult(nav, argStore, createdGameInitialItem(context, value.gameId, null))
            is PushOpenIntent.Profile ->
                toProfile(nav, value.userId)
            is PushOpenIntent.TemplateDetail -> {
                val templateId = value.templateId
                // A template that fails to load or returns no success is dropped silently, with no
                // navigation and no state change.
                routeScope.launch {
                    // Exceptions and non-success results are filtered the same way as in the
                    // game-detail branch.
                    val result = runCatching { AppRuntimeGraph.getGameTemplateDetailsUseCase()(templateId) }.getOrNull()
                    val template = (result as? AppResult.Success)?.value
                    if (template != null) {
                        // Setting this holder is the branch's only effect; it does not navigate.
                        deepLinkTemplate.value = template
                    }
                }
            }
            is PushOpenIntent.Web ->
                toWebPage(webPageTarget, value.url, value.title)
            // These three intents carry no data and only switch the home tab.
            PushOpenIntent.Notifications -> onTabSelected(HomeTab.Activity)
            // MyProfile only switches to the Profile tab, unlike Profile, which opens a profile
            // screen by userId.
            PushOpenIntent.MyProfile -> onTabSelected(HomeTab.Profile)
            PushOpenIntent.HomeFeed -> onTabSelected(HomeTab.Home)
        }
    }
}
