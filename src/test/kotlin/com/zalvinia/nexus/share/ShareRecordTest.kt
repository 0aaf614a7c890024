/*
 * Drives the share screen in Record mode from start to finish under Robolectric. It grants
 * screen-capture consent, waits for the recorder service to be told to start, and checks that no
 * stop is sent until the outro is on screen. It then hands back a clip file and follows it to the
 * comment callback. ScreenRecordService is observed only through the service intents Robolectric
 * records and through its static onStopped callback, so each step waits for the one before it
 * before peeking at the next service intent.
 */
package com.zalvinia.nexus.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zalvinia.nexus.ScreenRecordService
import com.zalvinia.nexus.ShareMediaMode
import com.zalvinia.nexus.ShareMediaRoute
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import com.zalvinia.nexus.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareRecordTest {

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Each poll first moves the Compose test clock on by 100 ms, because the countdown and the
     * outro only advance when that clock is driven. It then reads the condition, with 30_000 as
     * the limit and the message naming what was awaited.
     */
    private fun waitFor(message: String, condition: () -> Boolean) = waitUntil(30_000, message) {
        rule.mainClock.advanceTimeBy(100)
        condition()
    }

    @Test
    fun k3RecordingEndsWithTheOutroOverTheGameThenStopsAndPostsTheClip() {
        // The system's screen-capture consent screen, so Record takes the recording path.
        val consent = context.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent()
        shadowOf(context.packageManager).addActivityIfNotPresent(consent.component!!)
        var comment: Pair<String, Boolean>? = null
        rule.setContent {
            CatnipsTheme {
                ShareMediaRoute(
                    item = FeedHomeItemUi.placeholder.copy(gameId = "g-k3", authorName = "Ava"),
                    mode = ShareMediaMode.Record,
                    onBack = {},
                    onComment = { path, isVideo -> comment = path to isVideo },
                    userHandle = "@ava",
                )
            }
        }
        rule.onNodeWithText("Record").performClick()
        val activity = shadowOf(rule.activity)
        // The consent request the screen launched is read back from the shadow activity and
        // answered with RESULT_OK and an empty Intent, which acts as the user accepting capture.
        val asked = activity.nextStartedActivityForResult.intent
        activity.receiveResult(asked, Activity.RESULT_OK, Intent())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor("recorder started") { app.peekNextStartedService()?.action == ScreenRecordService.ACTION_START }
        // Consumes the start intent so that later peeks see whatever service intent comes after
        // it.
        app.nextStartedService

        // After the countdown the outro plays over the game while the recorder still runs.
        waitFor("outro") { rule.onAllNodes(hasContentDescription("Outro")).fetchSemanticsNodes().isNotEmpty() }
        // With the start intent consumed, an empty queue here shows that no stop was sent before
        // the outro appeared.
        assertNull(app.peekNextStartedService())
        waitFor("recorder stopped") { app.peekNextStartedService()?.action == ScreenRecordService.ACTION_STOP }

        // A 64-byte file in the cache is passed to the service's onStopped callback as the
        // finished clip. The !! fails the test if the screen registered no callback.
        val clip = File(context.cacheDir, "screen_k3.mp4").apply { writeBytes(ByteArray(64)) }
        ScreenRecordService.onStopped!!.invoke(clip.absolutePath)
        waitFor("result") { rule.onAllNodes(hasText("Add a comment", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Add a comment", substring = true).performScrollTo().performClick()
        waitFor("comment") { comment != null }
        // The callback receives the clip's absolute path together with true for isVideo.
        assertEquals(clip.absolutePath to true, comment)
    }
}
