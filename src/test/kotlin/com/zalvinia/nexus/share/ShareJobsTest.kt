/*
 * Robolectric tests of the share features: the share panel's link row and action buttons, the
 * share service's per-platform adapters, profile share links, the Record fallback on the media
 * share screen, the web page's link menu and the web host's token bridge. Results are read from
 * the clipboard, ShadowToast, the shadow activity's started intents and the shadow package
 * manager, where apps are registered to decide which platforms count as installed. E7 creates and
 * publishes a real game through the runtime graph before sharing; S2 swaps the global access token
 * and puts it back in a finally block.
 */
package com.zalvinia.nexus.share

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.SharePanel
import com.zalvinia.nexus.ShareMediaMode
import com.zalvinia.nexus.ShareMediaRoute
import com.zalvinia.nexus.WebPageScreen
import com.zalvinia.nexus.WebPageTarget
import com.zalvinia.nexus.buildProfileShareUrl
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.CatnipsAuthTokenProvider
import com.zalvinia.nexus.core.share.ShareContent
import com.zalvinia.nexus.core.share.ShareModerationGateway
import com.zalvinia.nexus.core.share.ShareModerationTarget
import com.zalvinia.nexus.core.share.ShareNavigator
import com.zalvinia.nexus.core.share.SharePlatform
import com.zalvinia.nexus.core.share.ShareResult
import com.zalvinia.nexus.createShareService
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.web.CatnipWebHost
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode lets K3 decode real pixels from the saved snapshot and lets screenshot
 * render the panel.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareJobsTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The application context is used, not the activity, for the clipboard, the share service and
     * the package manager shadow.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the first item of the primary clip as text, or null while nothing has been copied.
     */
    private fun clipboardText(): String? =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Overrides only the game id, the author id and the author name on the placeholder item;
     * author-1 is the default author id, and K2 passes null to leave the item without one.
     */
    private fun item(gameId: String?, authorId: String? = "author-1") =
        FeedHomeItemUi.placeholder.copy(gameId = gameId, authorId = authorId, authorName = "Ava")

    /**
     * Copy link must copy the post link for g-k1 and show a Copied toast; the Remix, Record,
     * Report and Block buttons must each call their own callback, in tap order.
     */
    @Test
    fun K1_sharePanelChannelsAndActions() {
        val calls = mutableListOf<String>()
        rule.setContent {
            CatnipsTheme {
                SharePanel(
                    item("g-k1"),
                    { calls += "dismiss" },
                    { calls += "remix" },
                    { calls += "record" },
                    { calls += "report" },
                    { calls += "block" },
                    true,
                    true,
                )
            }
        }
        rule.waitForIdle()
        // TikTok takes no links, so the link row leaves it out.
        assertEquals(0, rule.onAllNodes(androidx.compose.ui.test.hasText("TikTok")).fetchSemanticsNodes().size)
        screenshot("/tmp/s14-share-panel.png")
        rule.onNodeWithText("Copy link").performClick()
        // The clipboard is polled for up to 5 000 ms, as the copy may land after the click
        // returns.
        rule.waitUntil(5_000) { clipboardText() != null }
        assertEquals("https://share-staging.example/share/post/g-k1", clipboardText())
        rule.waitForIdle()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Remix").performClick()
        rule.onNodeWithText("Record").performClick()
        rule.onNodeWithText("Report").performClick()
        rule.onNodeWithText("Block").performClick()
        // The list check also shows that none of these taps called the dismiss callback.
        rule.waitUntil(5_000) { calls.size == 4 }
        assertEquals(listOf("remix", "record", "report", "block"), calls)
    }

    @Test
    fun K4_platformAdaptersThroughTheAndroidLauncher() = runBlocking {
        val service = createShareService(
            context,
            object : ShareNavigator { override fun openReport(target: ShareModerationTarget) = Unit },
            object : ShareModerationGateway {
                override suspend fun blockUser(userId: String) = ShareResult.Success
                override suspend fun unblockUser(userId: String) = ShareResult.Success
            },
        )
        val link = ShareContent.Link("https://share-staging.example/share/post/g")
        // Instagram is not installed yet.
        assertEquals(ShareResult.NotInstalled, service.share(link, SharePlatform.Instagram))
        // Registering an activity with a VIEW filter, the DEFAULT category and the platform's
        // scheme is what makes the platform resolve as installed.
        val pm = shadowOf(context.packageManager)
        val component = ComponentName("com.instagram.android", "com.instagram.Share")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("instagram")
        })
        assertTrue(service.isAvailable(SharePlatform.Instagram))
        assertEquals(ShareResult.Success, service.share(link, SharePlatform.Instagram))
        // The shared link travels URL-encoded as a query parameter of the started VIEW intent's
        // data Uri.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(
            Uri.parse("instagram://sharesheet?url=https%3A%2F%2Fshare-staging.example%2Fshare%2Fpost%2Fg"),
            started.data,
        )
        // A clip over the Messages cap is refused before any app opens.
        val smsApp = ComponentName("com.example.sms", "com.example.sms.Compose")
        // A compose activity for the sms scheme is registered first, so the refusal comes from the
        // size check rather than from the platform being unavailable.
        pm.addActivityIfNotPresent(smsApp)
        pm.addIntentFilterForActivity(smsApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("sms")
        })
        val big = File(context.cacheDir, "big.mp4")
        // setLength makes a file of 90 * 1024 * 1024 + 1 = 94,371,841 bytes without writing any
        // data.
        java.io.RandomAccessFile(big, "rw").use { it.setLength(90L * 1024 * 1024 + 1) }
        assertEquals(ShareResult.Unsupported("Video too large for Messages"), service.share(ShareContent.Video(big.absolutePath), SharePlatform.Messages))
        // The large file is deleted at once so it does not stay in the cache directory.
        big.delete()
        // TikTok media needs its SDK, which the app does not carry.
        assertFalse(service.canShare(link, SharePlatform.TikTok))
        // A plain link carries no moderation target, so sharing it to Report is refused.
        assertEquals(ShareResult.Unsupported("Missing moderation target"), service.share(link, SharePlatform.Report))
    }

    @Test
    fun E7_publishBeforeSharing() {
        signUpNewUser()
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromPrompt("a jumping frog for e7")
        // Game creation runs on the backend, so the test polls until the view model reports a
        // created id.
        com.zalvinia.nexus.waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        val gameId = create.uiState.value.createdGameId!!
        var published = 0
        var gateResult: Boolean? = null
        rule.setContent {
            CatnipsTheme {
                SharePanel(
                    item = item(gameId),
                    onDismiss = {},
                    onPublishBeforeShare = {
                        val r = AppRuntimeGraph.sharePublishGameUseCase()(gameId, 1, "Frog")
                        (r is AppResult.Success).also { gateResult = it }
                    },
                    onPublishedAfterShare = { published++ },
                    message = "Post it and let your friends join in!",
                    friendsTitle = "Friends",
                )
            }
        }
        rule.onNodeWithText("Post it and let your friends join in!").assertExists()
        rule.onNodeWithText("Copy link").performClick()
        // Up to 15 000 ms are allowed here because the gate publishes through the backend before
        // the link is copied.
        rule.waitUntil(15_000) { published == 1 }
        assertEquals(true, gateResult)
        assertEquals("https://share-staging.example/share/post/$gameId", clipboardText())
    }

    @Test
    fun K2_shareAProfileLink() {
        assertNull(buildProfileShareUrl(" "))
        assertNull(buildProfileShareUrl(null))
        val url = buildProfileShareUrl("user 7")!!
        assertEquals("https://share-staging.example/share/profile/user%207", url)
        var reported = false
        rule.setContent {
            CatnipsTheme {
                SharePanel(item("user 7", authorId = null), {}, null, null, { reported = true }, {}, false, true, url)
            }
        }
        assertEquals(0, rule.onAllNodes(androidx.compose.ui.test.hasText("Remix")).fetchSemanticsNodes().size)
        rule.onNodeWithText("Copy link").performClick()
        rule.waitUntil(5_000) { clipboardText() == url }
        rule.onNodeWithText("Report").performClick()
        rule.waitUntil(5_000) { reported }
    }

    @Test
    fun K3_recordFallsBackToAnOutroSnapshotAndPostsItAsAComment() {
        var comment: Pair<String, Boolean>? = null
        rule.setContent {
            CatnipsTheme {
                ShareMediaRoute(
                    item = item("g-k3"),
                    mode = ShareMediaMode.Record,
                    onBack = {},
                    onComment = { path, isVideo -> comment = path to isVideo },
                    userHandle = "@ava",
                )
            }
        }
        // No screen-capture activity exists here, so Record takes the snapshot fallback.
        rule.onNodeWithText("Record").performClick()
        // The comment button's text is matched as a substring and polled for up to 15 000 ms,
        // because it only appears once the snapshot has been made.
        rule.waitUntil(15_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Add a comment", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        rule.onNodeWithText("@ava").assertExists()
        // performScrollTo brings the button into view before the click, in case it sits below the
        // visible part of the screen.
        rule.onNodeWithText("Add a comment", substring = true).performScrollTo().performClick()
        rule.waitUntil(5_000) { comment != null }
        val (path, isVideo) = comment!!
        assertFalse(isVideo)
        val bytes = File(path).readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(720, bitmap.width)
        assertEquals(1280, bitmap.height)
        // The cream background of the outro card fills the corner.
        assertEquals(android.graphics.Color.parseColor("#FAFFF1"), bitmap.getPixel(2, 2))
    }

    @Test
    fun S1_webPageCopiesSharesAndOpensTheLink() {
        val target = WebPageTarget("https://docs.example/terms", "Terms")
        rule.setContent { CatnipsTheme { WebPageScreen(target = target, onBack = {}) } }
        rule.onNodeWithText("Terms").assertExists()
        rule.onNodeWithText("⋯").performClick()
        rule.onNodeWithText("Copy link").performClick()
        assertEquals("https://docs.example/terms", clipboardText())
        // The menu is opened again before Share is tapped.
        rule.onNodeWithText("⋯").performClick()
        rule.onNodeWithText("Share").performClick()
        // nextStartedActivity takes the chooser intent off the shadow activity's started list.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://docs.example/terms", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun S2_webHostBridgesTheAccessToken() {
        val webView = WebView(rule.activity)
        CatnipWebHost.install(webView)
        // No JavaScript interface, which every frame of every origin could call.
        assertNull(shadowOf(webView).getJavascriptInterface("CatnipAndroidBridge"))
        // The nested AuthBridge class is loaded by name and its constructor made accessible before
        // an instance is created and used as a WebMessageListener.
        val bridge = Class.forName("com.zalvinia.nexus.web.CatnipWebHost\$AuthBridge").getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance() as WebViewCompat.WebMessageListener
        fun issue(origin: String): org.json.JSONObject {
            var reply: String? = null
            // The true argument marks the message as coming from the main frame; the reply proxy
            // stores only text replies.
            bridge.onPostMessage(webView, WebMessageCompat("{}"), Uri.parse(origin), true, object : JavaScriptReplyProxy() {
                override fun postMessage(message: String) { reply = message }
                override fun postMessage(message: ByteArray) {}
            })
            // reply!! fails the test if the bridge did not answer during onPostMessage.
            return org.json.JSONObject(reply!!).getJSONObject("headers")
        }
        // The global access token is saved here and restored in finally, so other tests see it
        // unchanged even when an assertion fails.
        val saved = CatnipsAuthTokenProvider.accessToken
        try {
            CatnipsAuthTokenProvider.accessToken = "tok-s2"
            assertEquals("Bearer tok-s2", issue("https://app.feedhost.example").getString("Authorization"))
            // A frame of another origin gets no token.
            assertFalse(issue("https://other.example").has("Authorization"))
            CatnipsAuthTokenProvider.accessToken = null
            assertFalse(issue("https://app.feedhost.example").has("Authorization"))
        } finally {
            CatnipsAuthTokenProvider.accessToken = saved
        }
    }

    /**
     * Takes a full file path, unlike the assets tests' helper, and returns nothing.
     */
    private fun screenshot(path: String) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
