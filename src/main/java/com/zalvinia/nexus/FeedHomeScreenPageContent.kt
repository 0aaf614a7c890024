/*
 * Renders one page of a feed pager from a list of items. A page outside the list draws nothing,
 * the placeholder item draws a skeleton, and any other item draws a FeedCell. The instance is
 * itself the page lambda, so the pager calls invoke with the page index and the composer. For a
 * real item, each wrapped callback is remembered in its own replace group and is rebuilt only when
 * its inputs change, so FeedCell gets the same function instances across recompositions. The
 * comment, game, remix, share, camera and like callbacks first report a TAP for this page's item
 * through onItemInteracted, then forward to the matching handler.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi

// Page content of the feed home vertical pager: a skeleton for placeholders, otherwise a feed cell.
class FeedHomeScreenPageContent(
    private val feedItems: List<FeedHomeItemUi>,
    private val rendererPageSwitch: (Int, FeedRendererPageSwitchDirection) -> Unit,
    private val gestureOriginState: FeedPagingGestureOriginState,
    private val onItemInteracted: (FeedHomeItemUi, FeedGestureType) -> Unit,
    private val onCommentsRequested: (String) -> Unit,
    private val onGameSelected: (FeedHomeItemUi) -> Unit,
    private val onRemixRequested: (FeedHomeItemUi) -> Unit,
    private val onShareRequested: (FeedHomeItemUi) -> Unit,
    private val onCameraRequested: (FeedHomeItemUi) -> Unit,
    private val onLikeRequested: (String, Boolean) -> Unit,
    private val onAuthorSelected: (String, String) -> Unit,
    private val onFollowAuthor: (String) -> Unit,
    private val onParentRemixTapped: (FeedHomeItemUi) -> Unit,
    private val activeFeedPage: Int,
    private val feedVisible: Boolean
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    /**
     * Runs for each composed page. The changed bits from the caller are read by the trace start
     * and by the page-switch key check.
     */
    override fun invoke(pagerScope: PagerScope, page: Int, composer: Composer, changed: Int) {
        var `$composer` = composer
        // A trace section is recorded only while a trace is in progress. The matching end at the
        // bottom uses the same check.
        if (isTraceInProgress()) {
            traceEventStart(
                -703503574,
                changed,
                -1,
                "com.zalvinia.nexus.FeedHomeScreen.<anonymous>.<anonymous> (FeedScreens.kt:148)"
            )
        }
        // getOrNull turns a negative index, or one past the end of the list, into null. Such a
        // page composes nothing apart from the trace calls.
        val item = this.feedItems.getOrNull(page)
        if (item != null) {
            // This replace group wraps only the skeleton call. The placeholder branch closes it
            // after drawing, while the other branch closes it empty at once and opens its own
            // groups.
            `$composer`.startReplaceGroup(611402110)
            // == compares with equals, so any item equal to the shared placeholder value is drawn
            // as a skeleton.
            val isPlaceholder = item == FeedHomeItemUi.placeholder

            if (isPlaceholder) {
                FeedSkeletonCell(Modifier.fillMaxSize(), `$composer`, 6, 0)
                `$composer`.endReplaceGroup()
            } else {
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129419973)
                // The page counts as changed from the caller's change bits, or else by comparing it again.
                val pageSwitchCallback = `$composer`.changed(this.rendererPageSwitch) or
                        ((changed and 112) xor 48 > 32 && `$composer`.changed(page) || (changed and 48) == 32)
                // Worked values for the check above: if changed and 112 is 0, then 0 xor 48 is 48,
                // which is over 32, so the composer compares page. If it is 32, 32 xor 48 is 16,
                // so the second test (32 and 48 == 32) alone marks it changed. If it is 48 or 16,
                // neither test passes, so the page counts as unchanged.
                var rememberedValue = `$composer`.rememberedValue()
                // The lambda captures page, so a new one is stored when the page or the switch
                // handler changes. Otherwise the stored one is reused. Empty means the slot has
                // never been written, as on first composition.
                val createPageSwitchCallback = if (pageSwitchCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue = { direction: FeedRendererPageSwitchDirection ->
                        this.rendererPageSwitch(page, direction)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                // rememberedValue reads the slot of the current group. Each callback therefore has
                // its own start/end pair around its read and update.
                `$composer`.startReplaceGroup(-129416749)

                // Keyed only on the gesture state instance. The method reference is bound to that
                // object, so a different instance needs a new reference.
                val touchStartedCallback = `$composer`.changedInstance(gestureOriginState)
                rememberedValue = `$composer`.rememberedValue()
                val createTouchStartedCallback = if (touchStartedCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue = gestureOriginState::noteRendererTouchStarted
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129413740)


                // Keyed the same way as the start callback. The finished reference is also bound
                // to gestureOriginState and is stored in its own group.
                val touchFinishedCallback = `$composer`.changedInstance(gestureOriginState)
                rememberedValue = `$composer`.rememberedValue()
                val createTouchFinishedCallback = if (touchFinishedCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue =    gestureOriginState::noteRendererTouchFinished
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129410924)

                // Rebuilt when the interaction handler, the item or the comments handler changes,
                // since the lambda captures all three. For example, a new item on this page yields
                // a lambda that reports TAP for the new item.
                val commentsCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onCommentsRequested))
                rememberedValue = `$composer`.rememberedValue()
                val createCommentsCallback = if (commentsCallback || rememberedValue === Composer.Companion.Empty) {
                    // The TAP report always comes before the comments request. The gameId passed
                    // in comes from FeedCell, not from item.
                    val newValue = { gameId: String ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onCommentsRequested(gameId)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129405311)

                val gameCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onGameSelected))
                rememberedValue = `$composer`.rememberedValue()
                val createGameCallback = if (gameCallback || rememberedValue === Composer.Companion.Empty) {
                    // Reports the TAP with the captured page item, but passes FeedCell's own
                    // argument to onGameSelected. The remix, share and camera callbacks below
                    // follow the same pattern.
                    val newValue = { it: FeedHomeItemUi ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onGameSelected(it)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129400221)


                val remixCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onRemixRequested))
                rememberedValue = `$composer`.rememberedValue()
                // Same keys and order as the game callback: the interaction handler, the item,
                // then this handler.
                val createRemixCallback = if (remixCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue = { it: FeedHomeItemUi ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onRemixRequested(it)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129395069)

                val shareCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onShareRequested))
                rememberedValue = `$composer`.rememberedValue()
                // A change of onShareRequested alone is enough to store a fresh lambda here.
                val createShareCallback = if (shareCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue = { it: FeedHomeItemUi ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onShareRequested(it)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129389884)

                val cameraCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onCameraRequested))
                rememberedValue = `$composer`.rememberedValue()
                // Like the others, a missing slot on first composition falls into the create
                // branch even when no key changed.
                val createCameraCallback = if (cameraCallback || rememberedValue === Composer.Companion.Empty) {
                    val newValue = { it: FeedHomeItemUi ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onCameraRequested(it)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                `$composer`.startReplaceGroup(-129384704)

                val likeCallback = `$composer`.changed(this.onItemInteracted)
                        .or(`$composer`.changedInstance(item))
                        .or(`$composer`.changed(this.onLikeRequested))
                rememberedValue = `$composer`.rememberedValue()
                val createLikeCallback = if (likeCallback || rememberedValue === Composer.Companion.Empty) {
                    // Forwards both the id and the like flag unchanged after reporting the TAP.
                    val newValue = { gameId: String, isLiked: Boolean ->
                        this.onItemInteracted(item, FeedGestureType.TAP)
                        this.onLikeRequested(gameId, isLiked)
                    }
                    `$composer`.updateRememberedValue(newValue)
                    newValue
                } else {
                    rememberedValue
                }
                `$composer`.endReplaceGroup()
                // rememberedValue is typed Any?, hence the casts to each parameter's function
                // type. The author, follow and parent-remix handlers are passed as-is, so they
                // report no TAP through onItemInteracted. isActive holds only for the active page:
                // with activeFeedPage 3, page 3 is active and pages 2 and 4 are not.
                FeedCell(
                    item = item,
                    onPageSwitch = createPageSwitchCallback as Function1<FeedRendererPageSwitchDirection,Unit>,
                    onGestureStarted = createTouchStartedCallback as Function0<Unit>,
                    onGestureFinished = createTouchFinishedCallback as Function1<Boolean,Unit>,
                    onCommentsRequested = createCommentsCallback as Function1<String,Unit>,
                    onGameSelected = createGameCallback as Function1<FeedHomeItemUi,Unit>,
                    onRemixRequested = createRemixCallback as Function1<FeedHomeItemUi,Unit>,
                    onShareRequested = createShareCallback as Function1<FeedHomeItemUi,Unit>,
                    onCameraRequested = createCameraCallback as Function1<FeedHomeItemUi,Unit>,
                    onLikeRequested = createLikeCallback as Function2<String,Boolean,Unit>,
                    onAuthorSelected = this.onAuthorSelected,
                    onFollowAuthor = this.onFollowAuthor,
                    onParentRemixTapped = this.onParentRemixTapped,
                    useFirstFrameThumbnails = false,
                    isActive = page == this.activeFeedPage,
                    isFeedVisible = this.feedVisible,
                    modifier = Modifier.Companion.fillMaxSize(),
                    composer = `$composer`, changed = 0, changed1 = 1572864, changedDefault = 8192
                )
            }
        }
        // Ends the trace section on every path, including the null and placeholder ones.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
