/*
 * Assembles the share machinery the panel uses: a ShareService with one adapter per platform, plus
 * small helpers for file sizes, analytics channels, event tracking and toasts. createShareService
 * gives every adapter pieces built on the application context, and all launching adapters share
 * one launcher. The Messages adapter measures files through shareFileSize. Callers take each share
 * result and log it with trackShareEvent, then report it with showShareToast.
 */
package com.zalvinia.nexus

import android.content.Context
import android.net.Uri
import com.zalvinia.nexus.analytics.CatnipsAnalytics
import com.zalvinia.nexus.core.share.AndroidShareClipboard
import com.zalvinia.nexus.core.share.AndroidShareLauncher
import com.zalvinia.nexus.core.share.AndroidShareMediaResolver
import com.zalvinia.nexus.core.share.AndroidShareMediaSaver
import com.zalvinia.nexus.core.share.BlockShareAdapter
import com.zalvinia.nexus.core.share.CopyLinkShareAdapter
import com.zalvinia.nexus.core.share.DownloadShareAdapter
import com.zalvinia.nexus.core.share.InstagramShareAdapter
import com.zalvinia.nexus.core.share.MessagesShareAdapter
import com.zalvinia.nexus.core.share.ReportShareAdapter
import com.zalvinia.nexus.core.share.ShareAnalytics
import com.zalvinia.nexus.core.share.ShareAnalyticsEvent
import com.zalvinia.nexus.core.share.ShareEnvironment
import com.zalvinia.nexus.core.share.ShareModerationGateway
import com.zalvinia.nexus.core.share.ShareNavigator
import com.zalvinia.nexus.core.share.SharePlatform
import com.zalvinia.nexus.core.share.ShareService
import com.zalvinia.nexus.core.share.ShareUrlBuilder
import com.zalvinia.nexus.core.share.ShareUrlConfig
import com.zalvinia.nexus.core.share.SnapchatShareAdapter
import com.zalvinia.nexus.core.share.TikTokShareAdapter
import java.io.File

/** The public link of a game, or null for a missing or blank game id. */
fun buildGameShareUrl(gameId: String?): String? =
    gameId?.trim()?.takeIf { it.isNotEmpty() }?.let { shareUrlBuilder().post(it) }

/**
 * One adapter per platform. Report opens through [navigator]; block goes to [moderationGateway]
 * with no prompt of its own, since its callers confirm first.
 */
fun createShareService(
    context: Context,
    navigator: ShareNavigator,
    moderationGateway: ShareModerationGateway,
): ShareService {
    // Everything built here takes the application context rather than the context passed in, so
    // the service does not hold on to an activity.
    val app = context.applicationContext
    val launcher = AndroidShareLauncher(app)
    return ShareService(
        adapters = mapOf(
            SharePlatform.Instagram to InstagramShareAdapter(launcher, { app.packageName }),
            SharePlatform.Snapchat to SnapchatShareAdapter(launcher),
            SharePlatform.TikTok to TikTokShareAdapter(launcher),
            SharePlatform.Messages to MessagesShareAdapter(launcher, { shareFileSize(app, it) }),
            SharePlatform.CopyLink to CopyLinkShareAdapter(AndroidShareClipboard(app)),
            SharePlatform.Download to DownloadShareAdapter(AndroidShareMediaSaver(app)),
            SharePlatform.Report to ReportShareAdapter(navigator),
            SharePlatform.Block to BlockShareAdapter(moderationGateway),
        ),
        mediaResolver = AndroidShareMediaResolver(app),
    )
}

/** Size in bytes of a path or file:/content: URI; 0 when it cannot be read. */
internal fun shareFileSize(context: Context, uri: String): Long = runCatching {
    val parsed = Uri.parse(uri)
    when (parsed.scheme) {
        null -> File(uri).length()
        "file" -> File(parsed.path.orEmpty()).length()
        // A descriptor that runs to the end of the file has no length of its own: its file's size counts.
        else -> context.contentResolver.openAssetFileDescriptor(parsed, "r")?.use {
            if (it.length >= 0) it.length else it.parcelFileDescriptor.statSize
        } ?: 0L
    }
}.getOrDefault(0L)

/** The analytics channel of a sharing platform; report and block are plain button clicks. */
internal fun SharePlatform.analyticsChannel(): ShareAnalytics.Channel? = when (this) {
    SharePlatform.Instagram -> ShareAnalytics.Channel.Instagram
    SharePlatform.Snapchat -> ShareAnalytics.Channel.Snapchat
    SharePlatform.TikTok -> ShareAnalytics.Channel.TikTok
    SharePlatform.Messages -> ShareAnalytics.Channel.Messages
    SharePlatform.CopyLink -> ShareAnalytics.Channel.CopyLink
    SharePlatform.Download -> ShareAnalytics.Channel.Download
    // Returning null makes shareTo stop before logging, so these two platforms are tracked only as
    // plain clicks in moderate.
    SharePlatform.Report, SharePlatform.Block -> null
}

/** Sends a share event through the app's analytics. */
internal fun trackShareEvent(event: ShareAnalyticsEvent) {
    // Passes the event's name and params through unchanged.
    CatnipsAnalytics.track(event.name, event.params)
}

/** Shows a short toast on the main thread, whichever thread the share finished on. */
internal fun showShareToast(context: Context, text: String) {
    // Posting to the main looper lets the toast be shown from any thread. It appears once the main
    // thread's current work has finished.
    android.os.Handler(android.os.Looper.getMainLooper()).post {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
    }
}
