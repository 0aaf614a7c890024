package com.zalvinia.nexus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.zalvinia.nexus.push.PushOpenIntent
import com.zalvinia.nexus.push.PushOpenRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** MainActivity started from a tapped notification, then handed further notifications and catnip:// links. */
@RunWith(RobolectricTestRunner::class)
class PushStartTest {
    /**
     * Explicit intents to MainActivity carry notification payloads as string extras, the same
     * shape as the start intent.
     */
    private fun mainIntent() = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    /** As the messaging library starts the app for a tapped notification: the payload in the extras. */
    private val start = mainIntent().putExtra("type", "POST_READY").putExtra("game_id", "g-maze-run")

    /**
     * The activity provider asks the scenario for its current activity each time, so after a
     * recreate rule.activity gives the new instance, which the recreate test relies on.
     */
    @get:Rule
    val rule = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(start)) { r ->
        var activity: MainActivity? = null
        r.scenario.onActivity { activity = it }
        activity!!
    }

    /** The scenario knows its activity by the intent it started it with, which onNewIntent replaced. */
    @After
    fun restoreTheStartIntent() {
        rule.activity.intent = start
    }

    /**
     * Counts the matching nodes instead of asserting one, so the check returns false rather than
     * failing while a screen is still loading or when the text appears twice.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each poll first moves the Compose main clock on by 100 ms, so delayed effects and animations
     * progress between checks; 20_000 and the message go to waitUntil.
     */
    private fun waitFor(message: String, condition: () -> Boolean) = waitUntil(20_000, message) {
        rule.mainClock.advanceTimeBy(100)
        condition()
    }

    /** Back from the screen shown, then a new intent, as the platform hands it to the running single-task activity. */
    private fun open(intent: Intent) = rule.runOnUiThread {
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // onNewIntent is protected, so it is called through reflection on Activity, which
        // dispatches to MainActivity's override as if the platform had delivered the intent.
        ReflectionHelpers.callInstanceMethod<Unit>(Activity::class.java, rule.activity, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
    }

    /** A catnip:// link, which the manifest gives to MainActivity. */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).also {
        // The assertion fails the test early if the manifest stops routing the link to
        // MainActivity.
        assertEquals(MainActivity::class.java.name, rule.activity.packageManager.resolveActivity(it, 0)?.activityInfo?.name)
    }

    @Test
    fun t1t3h3NotificationsAndLinksOpenTheirScreens() {
        waitFor("the result page from the start's notification") { shows("Your result") }
        // A NEW_FOLLOWER payload carries the follower's user_id and opens that profile.
        open(mainIntent().putExtra("type", "NEW_FOLLOWER").putExtra("user_id", "u-cleo"))
        waitFor("Cleo's profile") { shows("Share profile") }
        open(link("catnip://template/t-face-dodge"))
        waitFor("the template") { shows("Face Dodge") }
        open(link("catnip://post/g-star-catch"))
        waitFor("the published post") { shows("Published post") && shows("Star Catcher") }
    }

    @Test
    fun t3t1ALinkWhoseScreenIsRecreatedDuringTheLookupEndsThereAndTheNewScreenGoesOn() {
        waitFor("the result page from the start's notification") { shows("Your result") }
        // The block's argument turns true once the app has asked for this game, so the recreate
        // below happens while the post lookup is still going on.
        holdingAnswersTo("/api/v1/games/g-star-catch") { asked ->
            open(link("catnip://post/g-star-catch"))
            waitFor("the post's lookup", asked)
            // As the phone turns; the start intent back first, so the scenario knows the new activity.
            val before = rule.activity
            rule.runOnUiThread { before.intent = start; before.recreate() }
            waitFor("the new activity") { rule.activity !== before }
        }
        // The link ends with the old activity, so the recreated one shows the feed rather than the
        // post.
        waitFor("the recreated feed") { shows("Cat Jump") }
        // Routing the same game directly then opens the post on the new activity, so routing still
        // works after the recreate.
        PushOpenRouter.open(PushOpenIntent.GameDetail("g-star-catch"))
        waitFor("the published post") { shows("Published post") && shows("Star Catcher") }
    }
}
