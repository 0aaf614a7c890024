/*
 * Draws a bottom share sheet over a dimmed scrim and routes each tap into a ShareService that is
 * built once per context. Channel taps go through shareTo, which may publish first, then shares
 * the link, logs the result and shows a toast. Report and block taps go through moderate, and a
 * profile block waits for the confirm dialog first. The busy flag is shared by the taps and the
 * loader: it drops channel and moderation taps while a share runs and shows the loader.
 * sharePanelIcon maps each platform to its icon, and sharePanelScreen replays SharePanel under a
 * given composer.
 */
package com.zalvinia.nexus

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.core.share.ShareAnalytics
import com.zalvinia.nexus.core.share.ShareContent
import com.zalvinia.nexus.core.share.ShareModerationGateway
import com.zalvinia.nexus.core.share.ShareModerationTarget
import com.zalvinia.nexus.core.share.ShareNavigator
import com.zalvinia.nexus.core.share.ShareOptions
import com.zalvinia.nexus.core.share.SharePlatform
import com.zalvinia.nexus.core.share.ShareResult
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch

/** Channels offered for a link, in display order; those that cannot take a link are left out. */
internal val SharePanelLinkChannels = listOf(
    SharePlatform.Instagram,
    SharePlatform.Snapchat,
    SharePlatform.TikTok,
    SharePlatform.Messages,
    SharePlatform.CopyLink,
)

/**
 * Page name sent as the source of every ShareOptions and as the page of every analytics event from
 * this sheet.
 */
internal const val SHARE_PANEL_PAGE = "share_panel"

/**
 * The share sheet of a game or, when [shareUrl] is given, of a profile (the spine then passes the
 * user id as the item's gameId). Channels share the link through [createShareService]; remix and
 * record show with [showCreateActions], report and block with [showModeration]. When
 * [onPublishBeforeShare] is given, the first channel tap publishes the game first and a failed
 * publish stops the share; [onPublishedAfterShare] runs once the share went out.
 */
@Composable
fun SharePanel(
    item: FeedHomeItemUi,
    onDismiss: () -> Unit,
    onRemix: (() -> Unit)? = null,
    onRecord: (() -> Unit)? = null,
    onReport: (() -> Unit)? = null,
    onBlock: (() -> Unit)? = null,
    showCreateActions: Boolean = false,
    showModeration: Boolean = false,
    shareUrl: String? = null,
    onPublishBeforeShare: (suspend () -> Boolean)? = null,
    onPublishedAfterShare: (() -> Unit)? = null,
    message: String? = null,
    friendsTitle: String? = null,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A given shareUrl is the only thing that marks profile mode. It switches the analytics
    // target, the report kind, the blocked id and whether block asks for confirmation.
    val isProfile = shareUrl != null
    // A missing or blank gameId becomes an empty string, so later id checks test isEmpty rather
    // than null.
    val targetId = item.gameId?.trim().orEmpty()
    // Stays null when there is neither a shareUrl nor a non-blank game id. Channel entries are
    // then disabled and shareTo returns early.
    val link = shareUrl ?: buildGameShareUrl(targetId)
    val analyticsTarget: ShareAnalytics.Target =
        if (isProfile) ShareAnalytics.Target.Profile(targetId) else ShareAnalytics.Target.Game(targetId)
    // Read through updated state so the navigator and gateway, which are built once inside
    // remember, call the latest callbacks rather than those of the first composition.
    val currentOnReport by rememberUpdatedState(onReport)
    val currentOnBlock by rememberUpdatedState(onBlock)
    // Keyed only on context, so isProfile inside the gateway keeps the value it had when the
    // service was built.
    val service = remember(context) {
        createShareService(
            context,
            navigator = object : ShareNavigator {
                override fun openReport(target: ShareModerationTarget) {
                    currentOnReport?.invoke()
                }
            },
            // A game's block is confirmed and run by the caller's onBlock; a profile's is asked for
            // by this panel and run here, then the caller's onBlock follows.
            moderationGateway = object : ShareModerationGateway {
                override suspend fun blockUser(userId: String): ShareResult {
                    if (isProfile) blockUserAndNotify(userId, context)
                    currentOnBlock?.invoke()
                    return ShareResult.Success
                }

                override suspend fun unblockUser(userId: String): ShareResult = ShareResult.Success
            },
        )
    }
    // Set only by shareTo, from the launch of a share until its result is back. While it is set,
    // shareTo and moderate return at once and the loader is drawn.
    var busy by remember { mutableStateOf(false) }
    // Set by the profile Block entry. It shows the confirm dialog, whose confirm button runs
    // moderate(Block).
    var askingBlock by remember { mutableStateOf(false) }
    // Publishing happens once per panel, however many channels are tapped.
    var published by remember { mutableStateOf(false) }

    // A back press dismisses the sheet, just like a tap on the scrim.
    BackHandler(onBack = onDismiss)

    // Order: check busy and link, log the click, then in a coroutine publish once if a gate
    // exists, share, clear busy, log the result and react to it.
    fun shareTo(platform: SharePlatform) {
        if (busy) return
        val content = ShareContent.Link(link ?: return)
        // Report and Block have no channel and return here, so only link channels get past this
        // point.
        val channel = platform.analyticsChannel() ?: return
        // The click event goes out before publishing, so it is logged even when publishing then
        // fails.
        trackShareEvent(ShareAnalytics.channelClickEvent(SHARE_PANEL_PAGE, channel, ShareAnalytics.ShareType.Link, analyticsTarget))
        scope.launch {
            busy = true
            val gate = onPublishBeforeShare
            if (gate != null && !published) {
                // A thrown exception counts as false. Example: the gate throws, so published stays
                // false, busy is cleared and an error toast shows with no share; the next tap
                // tries publishing again.
                published = runCatching { gate() }.getOrDefault(false)
                if (!published) {
                    busy = false
                    showShareToast(context, AppStrings.Common.somethingWentWrong.get(context))
                    return@launch
                }
            }
            // published is already true here, so later taps skip the gate even if this share
            // fails.
            val result = service.share(content, platform, ShareOptions(source = SHARE_PANEL_PAGE))
            // Cleared before the result is handled, so the loader goes away whatever the outcome.
            busy = false
            trackShareEvent(ShareAnalytics.resultEvent(SHARE_PANEL_PAGE, channel, ShareAnalytics.ShareType.Link, result, analyticsTarget))
            when (result) {
                ShareResult.Success -> {
                    if (platform == SharePlatform.CopyLink) {
                        showShareToast(context, AppStrings.Common.copied.get(context))
                    }
                    // Runs after every successful share whenever a gate was given, not only after
                    // the share that did the publishing.
                    if (gate != null) onPublishedAfterShare?.invoke()
                }
                // A cancelled share is silent: there is no toast and no after-share callback.
                ShareResult.Cancelled -> Unit
                else -> showShareToast(context, AppStrings.Common.somethingWentWrong.get(context))
            }
        }
    }

    // Runs Report or Block through the same service with moderation options. It never sets busy,
    // and any result other than Success closes the sheet.
    fun moderate(platform: SharePlatform) {
        if (busy) return
        // The event name is the enum name in lowercase; for example, Report gives report.
        trackShareEvent(ShareAnalytics.clickEvent(SHARE_PANEL_PAGE, platform.name.lowercase(), analyticsTarget))
        val options = if (platform == SharePlatform.Report) {
            ShareOptions(
                source = SHARE_PANEL_PAGE,
                moderationTarget = targetId.takeIf { it.isNotEmpty() }?.let {
                    ShareModerationTarget(if (isProfile) ShareModerationTarget.Kind.User else ShareModerationTarget.Kind.Game, it)
                },
            )
        } else {
            ShareOptions(
                source = SHARE_PANEL_PAGE,
                blockedUserName = item.authorName,
                blockedUserId = if (isProfile) targetId else item.authorId,
            )
        }
        scope.launch {
            // A report or block with no id to act on only closes the panel.
            if (service.share(ShareContent.Link(link.orEmpty()), platform, options) !is ShareResult.Success) onDismiss()
        }
    }

    // A full-screen scrim: a tap anywhere outside the sheet dismisses it, with no ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The Box's BottomCenter alignment pins the sheet to the bottom; only its top corners are
        // rounded.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(AppColors.backgroundPage)
                // Taps inside the sheet must not reach the scrim's dismiss.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            sheetDragHandle()
            // Shown only for non-blank text; null or blank skips it.
            if (!message.isNullOrBlank()) {
                Text(
                    text = message,
                    color = AppColors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                )
            }
            // Skipped when null or blank, like the message above.
            if (!friendsTitle.isNullOrBlank()) {
                Text(
                    text = friendsTitle,
                    color = AppColors.textSecondary,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
            // Channels that the service says it cannot share are left out. When link is null,
            // canShare is asked with an empty link, and the entries that remain stay disabled.
            SharePanelRow {
                SharePanelLinkChannels
                    .filter { service.canShare(ShareContent.Link(link.orEmpty()), it) }
                    .forEach { platform ->
                        SharePanelEntry(sharePanelIcon(platform), platform.displayName, enabled = link != null) { shareTo(platform) }
                    }
            }
            // The second row appears only when one of the flags is on. With create actions on,
            // remix and record each show only if their callback is given.
            if (showCreateActions || showModeration) {
                SharePanelRow {
                    if (showCreateActions) {
                        onRemix?.let { SharePanelEntry(AppIcons.remix, AppStrings.Game.remix.get(context), onClick = it) }
                        onRecord?.let { SharePanelEntry(AppIcons.record, AppStrings.Common.record.get(context), onClick = it) }
                    }
                    if (showModeration) {
                        // Report goes straight to moderate, with no confirmation.
                        SharePanelEntry(AppIcons.circleAlert, AppStrings.Share.moderation_report.get(context)) { moderate(SharePlatform.Report) }
                        SharePanelEntry(AppIcons.blockFill, AppStrings.Share.moderation_block.get(context)) {
                            // A profile block asks through the dialog first; a game block goes
                            // straight to moderate.
                            if (isProfile) askingBlock = true else moderate(SharePlatform.Block)
                        }
                    }
                }
            }
        }
        // Drawn after the Column so the loader sits on top of the sheet.
        if (busy) {
            CatnipLoader(modifier = Modifier.align(Alignment.Center))
        }
    }
    // The dialog sits outside the Box. Confirm clears the flag and then blocks; cancel only clears
    // the flag.
    if (askingBlock) {
        CatnipConfirmDialog(
            AppStrings.Share.moderation_blockThisUser.get(context),
            AppStrings.Share.moderation_blockUserMessage.get(context),
            AppStrings.Share.moderation_block.get(context),
            {
                askingBlock = false
                moderate(SharePlatform.Block)
            },
            { askingBlock = false },
        )
    }
}

/**
 * One horizontally scrollable row of entries spaced 8 dp apart, so entries that do not fit can be
 * scrolled sideways.
 */
@Composable
private fun SharePanelRow(content: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/**
 * One tappable entry 72 dp wide: a 52 dp circle holding a 24 dp tinted icon, and a single-line
 * label. The label is also the content description, since the image has none.
 */
@Composable
private fun SharePanelEntry(icon: Int, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable(enabled = enabled, onClick = onClick)
            .semantics { contentDescription = label },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(52.dp).clip(CircleShape).background(AppColors.backgroundBase),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(AppColors.textPrimary),
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(text = label, color = AppColors.textPrimary, fontSize = 12.sp, textAlign = TextAlign.Center, maxLines = 1)
    }
}

/**
 * An exhaustive when over SharePlatform, so adding a platform will not compile until it has an
 * icon here.
 */
internal fun sharePanelIcon(platform: SharePlatform): Int = when (platform) {
    SharePlatform.Instagram -> AppIcons.logoIns
    SharePlatform.Snapchat -> AppIcons.passTo
    SharePlatform.TikTok -> AppIcons.logoTiktok
    SharePlatform.Messages -> AppIcons.envelope
    SharePlatform.CopyLink -> AppIcons.link
    SharePlatform.Download -> AppIcons.arrowDownToLine
    SharePlatform.Report -> AppIcons.circleAlert
    SharePlatform.Block -> AppIcons.blockFill
}

/**
 * Runs [SharePanel] again with the arguments [SharePanelScreenLambda1] captured, under the
 * recomposition's own composer; the suspend publish gate travels as its erased function type.
 */
@Suppress("UNCHECKED_CAST")
internal fun sharePanelScreen(
    item: FeedHomeItemUi,
    onDismiss: () -> Unit,
    onRemix: () -> Unit,
    onRecord: () -> Unit,
    onReport: () -> Unit,
    onBlock: () -> Unit,
    showCreateActions: Boolean,
    showModeration: Boolean,
    shareUrl: String,
    onPublishBeforeShare: (Any?) -> Unit,
    onPublishedAfterShare: () -> Unit,
    message: String,
    friendsTitle: String,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    changed2: Int,
    composer: Composer?,
    force: Int,
) {
    // Wraps the SharePanel call in a composable lambda, then invokes it as a plain (Composer, Int)
    // function with the given composer and force; with a null composer nothing runs. The gate is
    // cast unchecked to the suspend type, so its type is only checked when shareTo calls it.
    val content: @Composable () -> Unit = {
        SharePanel(
            item,
            onDismiss,
            onRemix,
            onRecord,
            onReport,
            onBlock,
            showCreateActions,
            showModeration,
            shareUrl,
            onPublishBeforeShare as suspend () -> Boolean,
            onPublishedAfterShare,
            message,
            friendsTitle,
            modifier,
        )
    }
    (content as (Composer, Int) -> Unit).invoke(composer ?: return, force)
}
