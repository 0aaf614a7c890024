/*
 * Builds the developer settings page. Each overlay and dialog is driven by its own remembered
 * boolean, and each one's close callback sets that boolean back to false. The host and language
 * subtitles read remembered state that the dialog callbacks update, so a change shows right away.
 * Children placed later in the outer Box draw on top, so the dialogs cover any open full-screen
 * page. The outro preview page loads one baked frame asynchronously and shows only its bar until
 * that frame exists.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppLanguage
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.core.localization.LocalizationManager
import com.zalvinia.nexus.ui.theme.AppColors

// Developer page opened from settings once developer mode is on: API host, app language, the test
// WebView, the button gallery and the outro preview. The last three are drawn over this page.
@Composable
internal fun DeveloperRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered so one LocalizationManager handles both the first read of the override and every
    // later write.
    val localization = remember { LocalizationManager(context) }
    // The host is read once. After that, only the holder that onHostSubmitted receives below
    // changes it.
    val currentHost = remember { mutableStateOf(AppRuntimeGraph.getApiHost(context)) }
    val showSwitchHostDialog = remember { mutableStateOf(false) }
    // null follows the system language.
    val languageOverride = remember { mutableStateOf(localization.getOverride()) }
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showTestWebView = remember { mutableStateOf(false) }
    val showButtonGallery = remember { mutableStateOf(false) }
    val outroPreviewOpen = remember { mutableStateOf(false) }
    // The overlay pages that register their own BackHandler are composed later, so they take back
    // presses while they are shown.
    BackHandler(onBack = onBack)
    Box(modifier = modifier.background(AppColors.backgroundSubtle)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPaddingCompat()) {
            CatnipNavBar(
                title = AppStrings.Profile.developer.get(context),
                onBack = onBack,
                backgroundColor = AppColors.backgroundSubtle,
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // The rows read their titles through the context indexer, so they follow the
                // current app language.
                SettingsCard(modifier = Modifier.padding(top = 24.dp)) {
                    SettingsRow(
                        title = AppStrings.Developer.switchHost[context],
                        subtitle = currentHost.value,
                        onClick = { showSwitchHostDialog.value = true },
                    )
                    SettingsDivider()
                    SettingsRow(
                        title = AppStrings.Developer.appLanguage[context],
                        subtitle = languageOverride.value?.let { AppLanguage.displayName(it) }
                            ?: AppStrings.Dialog.appLanguageFollowSystem[context],
                        onClick = { showLanguageDialog.value = true },
                    )
                    SettingsDivider()
                    SettingsRow(
                        title = AppStrings.TestWebView.title[context],
                        onClick = { showTestWebView.value = true },
                    )
                    SettingsDivider()
                    SettingsRow(
                        title = AppStrings.ButtonGallery.title[context],
                        onClick = { showButtonGallery.value = true },
                    )
                    SettingsDivider()
                    // The outro row gets the context and the open flag, and its Content is drawn
                    // with the row content as receiver.
                    with(OutroPreviewRowContent(context, outroPreviewOpen)) { Content() }
                }
            }
        }
        // Overlays fill the whole Box over the settings list. If more than one is open, the later
        // ones in this sequence draw on top.
        if (showTestWebView.value) {
            DeveloperTestWebView(
                onBack = { showTestWebView.value = false },
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (showButtonGallery.value) {
            AppButtonGalleryRoute(
                onBack = { showButtonGallery.value = false },
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (outroPreviewOpen.value) {
            OutroPreviewPage(onBack = { outroPreviewOpen.value = false }, modifier = Modifier.fillMaxSize())
        }
        // The dialogs come last, so they draw above any overlay page.
        if (showSwitchHostDialog.value) {
            HostSwitchDialog(
                currentHost = currentHost.value,
                options = AppRuntimeGraph.apiHostOptions(),
                onDismiss = { showSwitchHostDialog.value = false },
                onHostSelected = { onHostSubmitted(context, currentHost, showSwitchHostDialog, it) },
            )
        }
        if (showLanguageDialog.value) {
            LanguageSwitchDialog(
                currentLanguage = languageOverride.value,
                onDismiss = { showLanguageDialog.value = false },
                onLanguageSelected = {
                    // Stored only: the dialog tells that the language changes after a restart.
                    localization.setOverride(it)
                    languageOverride.value = it
                    showLanguageDialog.value = false
                },
            )
        }
    }
}

/** The brand outro as the record screen bakes it, at its last frame, with no clip in the card. */
@Composable
private fun OutroPreviewPage(onBack: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // produceState starts at null and runs OutroBakeTask once at t = 3f. The bitmap replaces null
    // when the task returns.
    val frame by produceState<Bitmap?>(null) { value = OutroBakeTask(context, t = 3f)() }
    // Composed after the route's own handler, so back closes this page first.
    BackHandler(onBack = onBack)
    Column(modifier = modifier.background(AppColors.backgroundSubtle).statusBarsPaddingCompat()) {
        CatnipNavBar(title = AppStrings.Developer.testOutro[context], onBack = onBack, backgroundColor = AppColors.backgroundSubtle)
        // Until the frame arrives, only the navigation bar is drawn.
        frame?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = AppStrings.Developer.testOutro[context], modifier = Modifier.fillMaxSize())
        }
    }
}
