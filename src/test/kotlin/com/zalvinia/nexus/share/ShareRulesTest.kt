/*
 * Checks the plain share and web rules without any screen. It covers URL building for each
 * environment, ShareService dispatch, each platform adapter's choice of launch request, the
 * Messages size cap, block and unblock through the moderation gateway, analytics event shapes,
 * outro timing and crop plans, web page state, and the cellular-data prompt. FakeLauncher sits
 * under the adapters and records every ShareLaunchRequest, so tests compare what would have been
 * opened instead of launching anything. Its canOpen answers true only for schemes in the set it
 * was given.
 */
package com.zalvinia.nexus.share

import com.zalvinia.nexus.core.share.BlockShareAdapter
import com.zalvinia.nexus.core.share.InstagramShareAdapter
import com.zalvinia.nexus.core.share.MessagesShareAdapter
import com.zalvinia.nexus.core.share.ShareAdapter
import com.zalvinia.nexus.core.share.ShareAnalytics
import com.zalvinia.nexus.core.share.ShareBlockPrompt
import com.zalvinia.nexus.core.share.ShareContent
import com.zalvinia.nexus.core.share.ShareEnvironment
import com.zalvinia.nexus.core.share.ShareLaunchRequest
import com.zalvinia.nexus.core.share.ShareLauncher
import com.zalvinia.nexus.core.share.ShareMediaResolver
import com.zalvinia.nexus.core.share.ShareModerationGateway
import com.zalvinia.nexus.core.share.ShareOptions
import com.zalvinia.nexus.core.share.SharePlatform
import com.zalvinia.nexus.core.share.ShareResult
import com.zalvinia.nexus.core.share.ShareService
import com.zalvinia.nexus.core.share.ShareUrlBuilder
import com.zalvinia.nexus.core.share.ShareUrlConfig
import com.zalvinia.nexus.core.share.SnapchatShareAdapter
import com.zalvinia.nexus.core.share.TikTokShareAdapter
import com.zalvinia.nexus.core.video.OutroConfig
import com.zalvinia.nexus.core.video.OutroTimelinePlanner
import com.zalvinia.nexus.core.video.OutroVideoPlanner
import com.zalvinia.nexus.core.video.PixelRect
import com.zalvinia.nexus.core.video.VideoSize
import com.zalvinia.nexus.core.web.CellularDataAction
import com.zalvinia.nexus.core.web.CellularDataPermissionStateMachine
import com.zalvinia.nexus.core.web.CellularDataState
import com.zalvinia.nexus.core.web.NetworkRecovery
import com.zalvinia.nexus.core.web.WebBackAction
import com.zalvinia.nexus.core.web.WebPageConfig
import com.zalvinia.nexus.core.web.WebPageState
import com.zalvinia.nexus.core.web.backAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ShareRulesTest {

    /** A launcher that opens the given schemes and records what it is asked to launch. */
    private class FakeLauncher(private val installed: Set<String>) : ShareLauncher {
        val launched = mutableListOf<ShareLaunchRequest>()
        override fun canOpen(uri: String) = uri in installed
        /**
         * Every launch succeeds, so any result other than Success comes from the adapter's own
         * checks.
         */
        override suspend fun launch(request: ShareLaunchRequest): ShareResult {
            launched += request
            return ShareResult.Success
        }
    }

    @Test
    fun shareUrlsFollowTheEnvironmentAndEncodeIds() {
        // The second argument supplies the current user's id, and "me 1" shows it is
        // percent-encoded into from-user-id.
        val staging = ShareUrlBuilder(ShareUrlConfig(ShareEnvironment.Staging), { "me 1" })
        // Ppe takes its base URL from ppeBaseUrl, and the trailing slash does not double up before
        // share/profile.
        val ppe = ShareUrlBuilder(ShareUrlConfig(ShareEnvironment.Ppe, ppeBaseUrl = "https://app.example/"))
        // Ids are percent-encoded as path segments. A space becomes %20 rather than +, and in the
        // next check a slash becomes %2F, so an id cannot add a path segment.
        assertEquals("https://share-staging.example/share/post/a%20b", staging.post("a b"))
        assertEquals("https://app.example/share/profile/u%2F1", ppe.profile("u/1"))
        // A blank relay id drops the id segment and keeps only the query.
        assertEquals("https://share-staging.example/share/relay?from-user-id=me%201", staging.relay(" "))
        assertEquals("https://share-staging.example/share/relay/r1?from-user-id=me%201", staging.relay("r1"))
    }

    @Test
    fun serviceChecksAdapterAndContentBeforeResolvingMedia() = runBlocking {
        val launcher = FakeLauncher(setOf("instagram://"))
        val failingResolver = object : ShareMediaResolver {
            // Throws if called, so the Success below also proves that a link share never resolves
            // media.
            override suspend fun resolveLocalUri(uri: String): String = error("not called for links")
        }
        val service = ShareService(
            mapOf(SharePlatform.Instagram to InstagramShareAdapter(launcher), SharePlatform.TikTok to TikTokShareAdapter(launcher)),
            failingResolver,
        )
        // Messages has no adapter in the map, so the service answers Unsupported before any
        // adapter or resolver runs.
        assertEquals(ShareResult.Unsupported("No adapter for platform"), service.share(ShareContent.Link("x"), SharePlatform.Messages))
        // TikTok is in the map but refuses links, and this is decided without touching the
        // resolver.
        assertEquals(
            ShareResult.Unsupported("TikTok does not support this content"),
            service.share(ShareContent.Link("x"), SharePlatform.TikTok),
        )
        // The whole link is percent-encoded into the url query, so its own ?, = and / do not break
        // the sharesheet URL.
        assertEquals(ShareResult.Success, service.share(ShareContent.Link("https://a.example/p?q=1"), SharePlatform.Instagram))
        assertEquals(
            ShareLaunchRequest.OpenUrl("instagram://sharesheet?url=https%3A%2F%2Fa.example%2Fp%3Fq%3D1"),
            launcher.launched.single(),
        )
    }

    @Test
    fun adaptersPickTheirLaunchRequests() = runBlocking {
        val launcher = FakeLauncher(setOf("instagram://", "snapchat://", "tiktokopensdk://"))
        // The second argument supplies source_application. A video goes to the stories pasteboard
        // under the background video key, carrying the content URI.
        InstagramShareAdapter(launcher, { "nexus" }).share(ShareContent.Video("content://v"), ShareOptions())
        assertEquals(
            ShareLaunchRequest.StoryPasteboard(
                "instagram-stories://share?source_application=nexus",
                "com.instagram.sharedSticker.backgroundVideo",
                "content://v",
            ),
            launcher.launched.last(),
        )
        // Snapchat media needs the Creative Kit flag; links go through its web share.
        assertEquals(
            ShareResult.Unsupported("Snapchat Creative Kit SDK is not integrated"),
            SnapchatShareAdapter(launcher).share(ShareContent.Image("content://i"), ShareOptions()),
        )
        // Snapchat links go to its web share, with the link placed in the query.
        SnapchatShareAdapter(launcher).share(ShareContent.Link("l"), ShareOptions())
        assertEquals(ShareLaunchRequest.OpenUrl("https://www.snapchat.com/share?link=l"), launcher.launched.last())
        // An image with hashtags becomes an SDK media request that carries the fixed redirect URI
        // and the hashtags unchanged.
        TikTokShareAdapter(launcher).share(ShareContent.Image("content://i"), ShareOptions(hashtags = listOf("catnip")))
        assertEquals(
            ShareLaunchRequest.SdkMedia(
                SharePlatform.TikTok, "content://i", com.zalvinia.nexus.core.share.ShareMediaType.Image,
                redirectUri = "https://app.example/tiktok-share-redirect", hashtags = listOf("catnip"),
            ),
            launcher.launched.last(),
        )
        // TikTok rejects links before it checks the install.
        assertEquals(
            ShareResult.Unsupported("TikTok does not support direct link share"),
            TikTokShareAdapter(FakeLauncher(emptySet())).share(ShareContent.Link("l"), ShareOptions()),
        )
        // Instagram accepts links, so with nothing installed the result is NotInstalled rather
        // than Unsupported.
        assertEquals(ShareResult.NotInstalled, InstagramShareAdapter(FakeLauncher(emptySet())).share(ShareContent.Link("l"), ShareOptions()))
    }

    @Test
    fun messagesCapAttachmentsAt90MiB() = runBlocking {
        val launcher = FakeLauncher(setOf("sms:"))
        // 90 MiB is 90 × 1024 × 1024 = 94,371,840 bytes. The size lambda reports one byte over the
        // cap for "big" and exactly the cap for anything else.
        val cap = 90L * 1024L * 1024L
        val adapter = MessagesShareAdapter(launcher, { if (it == "big") cap + 1 else cap })
        assertEquals(
            ShareResult.Unsupported("Video too large for Messages"),
            adapter.share(ShareContent.Video("big"), ShareOptions(text = "hi")),
        )
        // A file of exactly the cap passes, so the limit is inclusive. The text becomes the
        // message body and the URI becomes the attachment.
        assertEquals(ShareResult.Success, adapter.share(ShareContent.Video("ok"), ShareOptions(text = "hi")))
        assertEquals(ShareLaunchRequest.Message(body = "hi", attachmentUri = "ok"), launcher.launched.single())
    }

    @Test
    fun blockTogglesAndHonoursThePrompt() = runBlocking {
        val calls = mutableListOf<String>()
        val gateway = object : ShareModerationGateway {
            override suspend fun blockUser(userId: String): ShareResult { calls += "block:$userId"; return ShareResult.Success }
            override suspend fun unblockUser(userId: String): ShareResult { calls += "unblock:$userId"; return ShareResult.Success }
        }
        val declined = object : ShareBlockPrompt { override suspend fun confirmBlock(options: ShareOptions) = false }
        val content = ShareContent.Link("l")
        // A blank id counts as missing and fails before the gateway or the prompt is used.
        assertEquals(ShareResult.Unsupported("Missing blockedUserId"), BlockShareAdapter(gateway).share(content, ShareOptions(blockedUserId = " ")))
        // A declined prompt gives Cancelled and makes no gateway call.
        assertEquals(ShareResult.Cancelled, BlockShareAdapter(gateway, declined).share(content, ShareOptions(blockedUserId = "u1")))
        // With isAlreadyBlocked the adapter unblocks without asking, even though this prompt would
        // decline. The id " u2 " reaches the gateway trimmed to u2.
        BlockShareAdapter(gateway, declined).share(content, ShareOptions(blockedUserId = " u2 ", isAlreadyBlocked = true))
        // With no prompt passed, the block goes straight through to the gateway.
        BlockShareAdapter(gateway).share(content, ShareOptions(blockedUserId = "u3"))
        // Only these two gateway calls were made, and in this order.
        assertEquals(listOf("unblock:u2", "block:u3"), calls)
    }

    @Test
    fun K5_shareAnalyticsEvents() {
        // A click event maps each enum to a snake_case value, and a profile target adds
        // profile_id.
        val click = ShareAnalytics.channelClickEvent("share_panel", ShareAnalytics.Channel.CopyLink, ShareAnalytics.ShareType.Link, ShareAnalytics.Target.Profile("u1"))
        assertEquals("share_channel_click", click.name)
        assertEquals(mapOf("page_name" to "share_panel", "channel" to "copy_link", "share_type" to "link", "profile_id" to "u1"), click.params)
        val failed = ShareAnalytics.resultEvent(
            "share_media", ShareAnalytics.Channel.TikTok, ShareAnalytics.ShareType.Video,
            ShareResult.Failed("x".repeat(300)), ShareAnalytics.Target.Game(""),
        )
        assertEquals("failed", failed.params["result"])
        assertEquals(false, failed.params["is_success"])
        // A 300-character failure message is cut to 200 characters. A game target with an empty id
        // leaves content_id out entirely.
        assertEquals(200, (failed.params["error_msg"] as String).length)
        assertFalse(failed.params.containsKey("content_id"))
        // On success, is_success is true, the game id becomes content_id, and no error_msg is
        // sent.
        val ok = ShareAnalytics.resultEvent("p", ShareAnalytics.Channel.Download, ShareAnalytics.ShareType.Image, ShareResult.Success, ShareAnalytics.Target.Game("g"))
        assertEquals(true, ok.params["is_success"])
        assertEquals("g", ok.params["content_id"])
        assertFalse(ok.params.containsKey("error_msg"))
    }

    @Test
    fun outroPlansAndTimeline() {
        // Every phase is offset from the 2.0 s passed in. The overlay starts 0.04 s before it, and
        // the later phases start at +0.1, +0.35, +0.5, +0.7 and +0.92 s.
        val t = OutroTimelinePlanner.build(2.0)
        assertEquals(1.96, t.overlayStart, 1e-9)
        assertEquals(2.1, t.phaseAStart, 1e-9)
        assertEquals(2.35, t.headerStart, 1e-9)
        assertEquals(2.5, t.clipStart, 1e-9)
        assertEquals(2.7, t.stickerStart, 1e-9)
        assertEquals(2.92, t.impactStart, 1e-9)
        // A fractional crop of 1081.7 × 1501.2 is rendered at 1080 × 1500. A negative third
        // argument keeps the whole 10 s of source from zero.
        val plan = OutroVideoPlanner.cropOnlyPlan(10.0, PixelRect(0.0, 88.0, 1081.7, 1501.2), -1.0)
        assertEquals(VideoSize(1080, 1500), plan.renderSize)
        assertEquals(0.0, plan.sourceStartSeconds, 0.0)
        assertEquals(10.0, plan.sourceDurationSeconds, 0.0)
        // With 2.5 as the third argument, 10 s of source keeps 10 − 2.5 = 7.5 s.
        assertEquals(7.5, OutroVideoPlanner.cropOnlyPlan(10.0, PixelRect(0.0, 0.0, 2.0, 2.0), 2.5).sourceDurationSeconds, 0.0)
        // When the third argument equals the whole duration nothing would remain, and building the
        // plan throws.
        assertTrue(runCatching { OutroVideoPlanner.cropOnlyPlan(2.0, PixelRect(0.0, 0.0, 2.0, 2.0), 2.0) }.isFailure)
        // An outro-only plan for this 720 × 1280 rect lasts 2.8 s.
        assertEquals(2.8, OutroVideoPlanner.outroOnlyPlan(PixelRect(0.0, 0.0, 720.0, 1280.0)).sourceDurationSeconds, 0.0)
        // Durations round up to whole frames of 1/24 s. For example, 1.01 s is 24.24 frames, which
        // becomes 25 frames, or 25/24 s.
        assertEquals(25.0 / 24.0, OutroVideoPlanner.frameAlignedDuration(1.01), 1e-9)
        // A zero outro length is rejected as soon as the config is built.
        assertTrue(runCatching { OutroConfig(outroDurationSeconds = 0.0) }.isFailure)
    }

    @Test
    fun webPageStateTransitions() {
        assertTrue(runCatching { WebPageConfig("HTTPS://x") }.isFailure)
        var state = WebPageState(WebPageConfig("https://a.example", title = null))
        state = state.onProgressChanged(0.45f)
        assertEquals(0.45f, state.progress)
        assertTrue(state.isProgressVisible)
        // Progress above 1 resets to 0 and hides the bar instead of being clamped to full.
        state = state.onProgressChanged(1.3f)
        assertEquals(0f, state.progress)
        assertFalse(state.isProgressVisible)
        // A blank title is stored as null.
        state = state.onPageFinished(" ")
        assertNull(state.pageTitle)
        // The first non-blank title sticks, and a later finish does not replace it.
        state = state.onPageFinished("Page").onPageFinished("Other")
        assertEquals("Page", state.pageTitle)
        // While the page cannot go back, the argument alone chooses between popping navigation (2)
        // and dismissing (1).
        assertEquals(WebBackAction.PopNavigation, state.backAction(2))
        assertEquals(WebBackAction.Dismiss, state.backAction(1))
        state = state.onUrlChanged("https://a.example/2", canGoBack = true)
        // Once the WebView reports it can go back, back goes to the WebView even when the argument
        // is 1.
        assertEquals(WebBackAction.GoBackInWebView, state.backAction(1))
        assertEquals("https://a.example/2", state.currentUrl)
    }

    @Test
    fun cellularPromptAndNetworkErrors() {
        val machine = CellularDataPermissionStateMachine()
        // The first Restricted report gives no prompt, and neither does Unknown.
        assertEquals(CellularDataAction.None, machine.onStateChanged(CellularDataState.Restricted))
        assertEquals(CellularDataAction.None, machine.onStateChanged(CellularDataState.Unknown))
        // Restricted after another state prompts once, and a repeated Restricted does not prompt
        // again.
        assertEquals(CellularDataAction.ShowRestrictedPrompt, machine.onStateChanged(CellularDataState.Restricted))
        assertEquals(CellularDataAction.None, machine.onStateChanged(CellularDataState.Restricted))
        // A machine started with wasPreviouslyRestricted = true shows nothing on NotRestricted and
        // clears that flag in its snapshot.
        val fresh = CellularDataPermissionStateMachine(wasPreviouslyRestricted = true)
        assertEquals(CellularDataAction.None, fresh.onStateChanged(CellularDataState.NotRestricted))
        assertFalse(fresh.snapshotWasPreviouslyRestricted())
        // The timeout check ignores letter case, while a 404 message is not taken as transient.
        assertTrue(NetworkRecovery.looksLikeTransientNetworkOrPermissionTiming("Request TIMED OUT"))
        assertFalse(NetworkRecovery.looksLikeTransientNetworkOrPermissionTiming("404 not found"))
    }
}
