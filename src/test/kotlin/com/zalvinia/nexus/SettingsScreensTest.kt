/*
 * Checks two settings callbacks outside the full app flow. One submits a new API host through
 * onHostSubmitted. The other picks a language in LanguageSwitchDialog, hosted alone in a plain
 * ComponentActivity under the app's theme.
 */
package com.zalvinia.nexus

import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zalvinia.nexus.ui.theme.CatnipsTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun r3_switchHostStoresTheChosenHost() {
        val context = compose.activity
        // The host stored before the test is put back in finally, so the stored setting ends as it
        // began even when an assertion fails.
        val before = AppRuntimeGraph.getApiHost(context)
        val host = mutableStateOf(before)
        val dialog = mutableStateOf(true)
        try {
            // Under Robolectric the restart that follows is not run: the test stops at the stored setting.
            compose.runOnUiThread { onHostSubmitted(context, host, dialog, "https://dev.backend.example/api/v1") }
            assertEquals("https://dev.backend.example", AppRuntimeGraph.getApiHost(context))
            assertEquals("https://dev.backend.example", host.value)
            assertFalse(dialog.value)
        } finally {
            AppRuntimeGraph.setApiHost(context, before)
        }
    }

    @Test
    fun r4_languageDialogReportsTheChosenLanguage() {
        // Starts as a non-null marker, so the assertion can tell a callback given null apart from
        // no callback at all.
        var chosen: String? = "unset"
        compose.setContent {
            CatnipsTheme { LanguageSwitchDialog(null, {}, { chosen = it }) }
        }
        compose.onNodeWithText("Español").performClick()
        // The choice reaches the third callback after Confirm, as the code es for Español.
        compose.onNodeWithText("Confirm").performClick()
        assertEquals("es", chosen)
    }
}
