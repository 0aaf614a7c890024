/*
 * Backs the home feed's action sheets: each action clears the MutableState holder that currently
 * selects an item or report target, then navigates, moves the item into another holder, or starts
 * a coroutine. The holders are owned by the caller and passed in, so setting one to null is how an
 * action ends its sheet. dispatchSheetAction picks one handler from a set of flags in fixed
 * priority order. The set* helpers only write .value, so Compose readers of those holders
 * recompose.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.navigation.NavHostController
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readTemplate(state: MutableState<GameTemplate?>): GameTemplate? = state.value

private fun setTemplate(state: MutableState<GameTemplate?>, v: GameTemplate?) {
    state.value = v
}

private fun setActiveItem(state: MutableState<FeedHomeItemUi?>, v: FeedHomeItemUi?) {
    state.value = v
}

private fun setCaptionTarget(state: MutableState<FeedHomeItemUi?>, v: FeedHomeItemUi?) {
    state.value = v
}

private fun setShareTarget(state: MutableState<FeedHomeItemUi?>, v: FeedHomeItemUi?) {
    state.value = v
}

private fun setAuthorTarget(state: MutableState<FeedHomeItemUi?>, v: FeedHomeItemUi?) {
    state.value = v
}

private fun setReportTarget(state: MutableState<String?>, v: String?) {
    state.value = v
}

private fun setReportDetail(state: MutableState<String?>, v: String?) {
    state.value = v
}

private fun setPendingMedia(state: MutableState<PendingCommentMedia?>, v: PendingCommentMedia?) {
    state.value = v
}

// Runs the handler of the first active entry, in priority order; an open
// template is cleared before the later entries are considered.
private fun dispatchSheetAction(
    editCaption: Boolean,
    onEditCaption: () -> Unit,
    makeCopy: Boolean,
    onMakeCopy: () -> Unit,
    saveCopy: Boolean,
    onSaveCopy: () -> Unit,
    createTemplate: Boolean,
    onCreateTemplate: () -> Unit,
    openGame: Boolean,
    onOpenGame: () -> Unit,
    activeTemplate: MutableState<GameTemplate?>,
    openLink: Boolean,
    onOpenLink: () -> Unit,
    shareSnapshot: Boolean,
    onShareSnapshot: () -> Unit,
    shareRecord: Boolean,
    onShareRecord: () -> Unit,
    saveMedia: Boolean,
    shareLink: Boolean,
    onShareLink: () -> Unit,
    openAuthor: Boolean,
    onOpenAuthor: () -> Unit,
    sendMessage: Boolean,
    onSendMessage: () -> Unit
) {
    // Only the first true branch runs; with editCaption and openLink both true, only onEditCaption
    // is called.
    when {
        editCaption -> onEditCaption()
        makeCopy -> onMakeCopy()
        saveCopy -> onSaveCopy()
        createTemplate -> onCreateTemplate()
        openGame -> onOpenGame()
        // This branch consumes the call: if a template is set it is cleared, and openLink through
        // sendMessage are not checked until a later call.
        readTemplate(activeTemplate) != null -> setTemplate(activeTemplate, null)
        openLink -> onOpenLink()
        shareSnapshot -> onShareSnapshot()
        shareRecord -> onShareRecord()
        // Save-media shares the snapshot handler, so that flag differs from shareSnapshot only in
        // priority, not in effect.
        saveMedia -> onShareSnapshot()
        shareLink -> onShareLink()
        openAuthor -> onOpenAuthor()
        sendMessage -> onSendMessage()
    }
}

private fun editCaptionAction(
    targetItem: FeedHomeItemUi,
    activeItem: MutableState<FeedHomeItemUi?>,
    navController: NavHostController,
    overlayArgStore: OverlayArgStore
) {
    // The item reaches editCaption through targetItem, so clearing the active holder first does
    // not lose it.
    setActiveItem(activeItem, null)
    editCaption(navController, overlayArgStore, targetItem)
}

private fun makeCopyAction(
    targetItem: FeedHomeItemUi,
    activeItem: MutableState<FeedHomeItemUi?>,
    navController: NavHostController,
    overlayArgStore: OverlayArgStore
) {
    setActiveItem(activeItem, null)
    makeCopy(navController, overlayArgStore, targetItem)
}

private fun selectCaptionTargetAction(
    targetItem: FeedHomeItemUi,
    activeItem: MutableState<FeedHomeItemUi?>,
    captionTarget: MutableState<FeedHomeItemUi?>
) {
    // Moves the item from the active holder to the caption holder instead of navigating.
    setActiveItem(activeItem, null)
    setCaptionTarget(captionTarget, targetItem)
}

private fun openGameAction(
    targetItem: FeedHomeItemUi,
    openGameScope: CoroutineScope,
    captionTarget: MutableState<FeedHomeItemUi?>,
    navController: NavHostController,
    onNavigate: () -> Unit
) {
    // Cleared before the gameId check, so a null or blank gameId still closes the caption target,
    // just without navigation.
    setCaptionTarget(captionTarget, null)
    val gameId = targetItem.gameId?.takeIf { it.isNotBlank() } ?: return
    // Navigation runs inside openGameScope, so cancelling that scope before it runs drops the
    // navigation.
    openGameScope.launch {
        openGameRoute(navController, onNavigate, gameId)
    }
}

private fun shareSnapshotAction(
    targetItem: FeedHomeItemUi,
    shareTarget: MutableState<FeedHomeItemUi?>,
    navController: NavHostController,
    overlayArgStore: OverlayArgStore
) {
    setShareTarget(shareTarget, null)
    shareMedia(navController, overlayArgStore, targetItem, ShareMediaMode.Snapshot)
}

private fun shareRecordAction(
    targetItem: FeedHomeItemUi,
    shareTarget: MutableState<FeedHomeItemUi?>,
    navController: NavHostController,
    overlayArgStore: OverlayArgStore
) {
    setShareTarget(shareTarget, null)
    shareMedia(navController, overlayArgStore, targetItem, ShareMediaMode.Record)
}

private fun openAuthorAction(
    targetItem: FeedHomeItemUi,
    shareTarget: MutableState<FeedHomeItemUi?>,
    authorTarget: MutableState<FeedHomeItemUi?>
) {
    setShareTarget(shareTarget, null)
    // The takeIf result is discarded and serves only as a guard: with a blank author id the share
    // target is cleared but the author target is left unchanged.
    targetItem.authorId?.takeIf { it.isNotBlank() } ?: return
    setAuthorTarget(authorTarget, targetItem)
}

private fun reportAction(
    navController: NavHostController,
    reportTarget: MutableState<String?>,
    reportDetail: MutableState<String?>,
    reportMedia: MutableState<PendingCommentMedia?>,
    target: ReportTarget
) {
    // All three report holders are reset before navigating, so the report state does not carry
    // over.
    setReportTarget(reportTarget, null)
    setReportDetail(reportDetail, null)
    setPendingMedia(reportMedia, null)
    // Any kind other than User is sent as "game".
    val kind = if (target.kind == ReportTarget.Kind.User) "user" else "game"
    navController.navigate(
        NavReport(
            kind = kind,
            id = target.id
        )
    )
}

private fun messageAuthorAction(
    targetItem: FeedHomeItemUi,
    messageScope: CoroutineScope,
    authorTarget: MutableState<FeedHomeItemUi?>,
    context: Context
) {
    val authorId = targetItem.authorId
    setAuthorTarget(authorTarget, null)
    // A null or blank author id ends the action after the author target is cleared; for example,
    // authorId "  " launches nothing.
    if (authorId.isNullOrBlank()) return
    messageScope.launch {
        messageAuthor(authorId, context)
    }
}
