/*
 * Holds the home shell's navigation helpers. NavHostController extensions put a screen's argument
 * into the OverlayArgStore and navigate with the returned token, while routes with only short
 * values, such as a user id, carry them directly. Small setters drive the state-based overlays:
 * comments, share, profile share and web page. The tab tap logic decides between switching tabs
 * and bumping per-tab reset counters. The plain wrappers at the end forward to the extensions
 * under distinct JVM names.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * There is one read helper per state type, so call sites read the held value without naming value
 * or intValue.
 */
private fun MutableState<FeedHomeItemUi?>.read(): FeedHomeItemUi? = value

private fun MutableState<ProfileShareTarget?>.read(): ProfileShareTarget? =
    value

private fun MutableState<WebPageTarget?>.read(): WebPageTarget? = value

private fun MutableState<String>.read(): String = value

private fun MutableState<PendingCommentMedia?>.read(): PendingCommentMedia? = value

private fun MutableIntState.read(): Int = intValue

private fun MutableState<HomeTab>.read(): HomeTab = value

private fun MutableState<Boolean>.read(): Boolean = value

private fun MutableState<Boolean>.write(v: Boolean) {
    value = v
}

private fun MutableState<GameTemplate?>.read(): GameTemplate? = value

/**
 * The user id travels in the route itself, not through the store.
 */
internal fun NavHostController.toProfile(userId: String) {
    navigate(NavOtherProfile(userId))
}

// 走 sidecar：参数放进 OverlayArgStore，路由里只带 put 返回的值。
internal fun NavHostController.toFollowList(sidecar: OverlayArgStore, target: FollowListTarget) {
    navigate(NavFollowList(sidecar.put(target)))
}

// 拉取父作品的 remix 列表（第 1 页，每页 30 条）并打开详情，定位到当前作品；请求失败或列表为空时什么也不做。
internal fun openParentRemixList(
    scope: CoroutineScope,
    navController: NavHostController,
    argSidecar: OverlayArgStore,
    ui: FeedHomeItemUi,
) {
    // A null or blank parent id means there is no parent work to list, so no coroutine is started.
    val parentId = ui.parentFromContentId?.takeIf { it.isNotBlank() } ?: return
    // The request runs in the caller's scope, so cancelling that scope before the page arrives
    // means nothing opens.
    scope.launch {
        // A thrown request and a non-Success result are both dropped without feedback, so a failed
        // lookup leaves the user on the current screen.
        val result = runCatching {
            // Only page 1 of 30 items is requested, so a parent with more remixes shows just the
            // first 30 in the details list.
            AppRuntimeGraph.getGameRemixesUseCase().invoke(parentId, 1, 30)
        }.getOrNull() ?: return@launch
        val page = (result as? AppResult.Success)?.value?.takeIf { it.list.isNotEmpty() } ?: return@launch
        // Each game is mapped with toGameDetailsInitialItem, so in this list the remix fields are
        // empty and the counts are clamped.
        val list = page.list.map { it.toGameDetailsInitialItem() }
        // If the current work is not in the fetched page, indexOfFirst gives -1, so the detail
        // list opens at the first item instead.
        val anchor = list.indexOfFirst { it.gameId == ui.gameId }.coerceAtLeast(0)
        // For example, with the current work fourth in the page, the details list opens at index
        // 3.
        navController.toFeedDetails(
            argSidecar,
            FeedDetailsTarget(list, anchor, true),
        )
    }
}

internal fun toComments(
    gameIdState: MutableState<String>,
    authorNameState: MutableState<String>,
    pendingMediaState: MutableState<PendingCommentMedia?>,
    gameId: String,
    authorName: String,
    media: PendingCommentMedia? = null,
) {
    // Opening comments changes only state and never navigates; media defaults to null, so any
    // earlier pending media is cleared.
    gameIdState.value = gameId
    authorNameState.value = authorName
    pendingMediaState.value = media
}

internal fun NavHostController.toReportUser(userId: String) {
    // A user report passes the kind "user" and the id directly in the route, with no store entry.
    navigate(NavReport("user", userId))
}

internal fun NavHostController.toGameChat(
    sidecar: OverlayArgStore,
    ui: FeedHomeItemUi,
) {
    // Game chat, copy, preview, publish, edit-caption and remix all store the whole item and put
    // only its token in the route.
    navigate(NavGameChat(sidecar.put(ui)))
}

internal fun NavHostController.toMakeCopy(sidecar: OverlayArgStore, ui: FeedHomeItemUi) {
    navigate(NavMakeCopy(sidecar.put(ui)))
}

internal fun NavHostController.toPreview(sidecar: OverlayArgStore, ui: FeedHomeItemUi) {
    // Preview and publish store the same item, but their destinations differ in whether the
    // publish form opens first and where publishing leads.
    navigate(NavPreview(sidecar.put(ui)))
}

internal fun NavHostController.toPublish(sidecar: OverlayArgStore, ui: FeedHomeItemUi) {
    navigate(NavPublish(sidecar.put(ui)))
}

internal fun NavHostController.toEditCaption(sidecar: OverlayArgStore, ui: FeedHomeItemUi) {
    // Edit caption also opens on the publish form, but leaving it only pops back.
    navigate(NavEditCaption(sidecar.put(ui)))
}

internal fun NavHostController.toRemix(
    sidecar: OverlayArgStore,
    ui: FeedHomeItemUi,
    drawInput: Boolean = false,
) {
    // drawInput is a plain route value beside the token and is false unless the caller asks for
    // it.
    navigate(NavRemix(sidecar.put(ui), drawInput))
}

/**
 * Sharing only sets state; whatever observes shareItem shows the share UI, and null means nothing
 * is shown.
 */
internal fun toShare(shareItem: MutableState<FeedHomeItemUi?>, ui: FeedHomeItemUi) {
    shareItem.value = ui
}

internal fun toProfileShare(profileShare: MutableState<ProfileShareTarget?>, target: ProfileShareTarget) {
    // As with toShare, only state changes, and a newer target replaces the one held.
    profileShare.value = target
}

internal fun NavHostController.toShareMedia(
    sidecar: OverlayArgStore,
    ui: FeedHomeItemUi,
    mode: ShareMediaMode,
) {
    // The item and the mode go into the store together as one Pair, so the destination must take
    // the Pair back apart.
    navigate(NavShareMedia(sidecar.put(ui to mode)))
}

/**
 * Setting a new target replaces any page already held, even with the same url and title.
 */
internal fun toWebPage(webPage: MutableState<WebPageTarget?>, url: String, title: String?) {
    // The title may be null and is stored as given.
    webPage.value = WebPageTarget(url, title)
}

internal fun NavHostController.toActivityScene(sidecar: OverlayArgStore, scene: MsgScene) {
    // The scene itself goes into the store, and the route carries only the token.
    navigate(NavActivityScene(sidecar.put(scene)))
}

// 底部 Tab 点击：Create 按草稿是否为空分别走 onBlank / onFilled，其它 Tab 交给 onOther。
private fun onTabTapped(
    draft: String?,
    onBlank: () -> Unit,
    onFilled: () -> Unit,
    onOther: (HomeTab) -> Unit,
    target: HomeTab,
) {
    when (target) {
        HomeTab.Create -> {
            // A null draft counts as blank, so onBlank runs both when no draft exists and when it
            // holds only whitespace.
            if (!draft.isNullOrBlank()) onFilled() else onBlank()
        }
        else -> onOther(target)
    }
}

// 切到别的 Tab 时交给 setTab；重复点击当前 Tab（Create 除外）时记下该 Tab 并递增对应的重置计数，Home 另外调用 onHome。
private fun onTabChanged(
    current: HomeTab,
    target: HomeTab,
    setTab: (HomeTab) -> Unit,
    onHome: () -> Unit,
    reselectedTab: MutableState<HomeTab>,
    homeTabReset: MutableIntState,
    draftsTabReset: MutableIntState,
    activityTabReset: MutableIntState,
    profileTabReset: MutableIntState,
) {
    // Tapping another tab only calls setTab. Neither reselectedTab nor any reset counter changes.
    if (target != current) {
        setTab(target)
    } else if (target != HomeTab.Create) {
        // This is written before the counter is bumped, so a reader of the counter change already
        // sees which tab was reselected.
        reselectedTab.value = target
        when (target) {
            HomeTab.Home -> {
                onHome()
                // Each reselect adds one, so observers that key on the counter change react once
                // per repeated tap; onHome runs before the bump.
                homeTabReset.intValue = homeTabReset.read() + 1
            }
            // Drafts, Activity and Profile each bump only their own counter, so a second tap on
            // Profile moves profileTabReset from 4 to 5.
            HomeTab.Drafts -> draftsTabReset.intValue = draftsTabReset.read() + 1
            HomeTab.Activity -> activityTabReset.intValue = activityTabReset.read() + 1
            HomeTab.Profile -> profileTabReset.intValue = profileTabReset.read() + 1
            // This branch is never reached because the else-if excludes Create, but the when needs
            // it to stay exhaustive.
            HomeTab.Create -> Unit
        }
    }
}

// Plain forms of the helpers above, as the screens call them (JVM names apart from the extensions).
@JvmName("toProfilePlain") internal fun toProfile(nav: NavHostController, userId: String) = nav.toProfile(userId)
@JvmName("toFollowListPlain") internal fun toFollowList(nav: NavHostController, argStore: OverlayArgStore, target: FollowListTarget) = nav.toFollowList(argStore, target)
@JvmName("toFeedDetailsPlain") internal fun toFeedDetails(nav: NavHostController, argStore: OverlayArgStore, target: FeedDetailsTarget) = nav.toFeedDetails(argStore, target)
@JvmName("toReportGamePlain") internal fun toReportGame(nav: NavHostController, gameId: String) = nav.toReportGame(gameId)
@JvmName("toReportUserPlain") internal fun toReportUser(nav: NavHostController, userId: String) = nav.toReportUser(userId)
@JvmName("toGameChatPlain") internal fun toGameChat(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toGameChat(argStore, item)
@JvmName("toMakeCopyPlain") internal fun toMakeCopy(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toMakeCopy(argStore, item)
@JvmName("toPreviewPlain") internal fun toPreview(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toPreview(argStore, item)
@JvmName("toPublishPlain") internal fun toPublish(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toPublish(argStore, item)
@JvmName("toResultPlain") internal fun toResult(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toResult(argStore, item)
@JvmName("toEditCaptionPlain") internal fun toEditCaption(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi) = nav.toEditCaption(argStore, item)
/**
 * drawInput defaults to false, as in the extension, so callers of either form build the same
 * route.
 */
@JvmName("toRemixPlain") internal fun toRemix(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi, drawInput: Boolean = false) =
    nav.toRemix(argStore, item, drawInput)
@JvmName("toShareMediaPlain") internal fun toShareMedia(nav: NavHostController, argStore: OverlayArgStore, item: FeedHomeItemUi, mode: ShareMediaMode) =
    nav.toShareMedia(argStore, item, mode)
@JvmName("toActivityScenePlain") internal fun toActivityScene(nav: NavHostController, argStore: OverlayArgStore, scene: MsgScene) = nav.toActivityScene(argStore, scene)
