/*
 * Builds the settings screen and the blocked-users screen in Compose. The settings route keeps its
 * dialog, overlay and developer-mode flags in local remembered state. Each flag decides whether a
 * confirm dialog or the developer route is drawn on top of the settings content inside one Box.
 * Actions that leave the screen are handed to the caller's callbacks. The blocklist route creates
 * a moderation view model and loads blocked users when it first appears and again on
 * pull-to-refresh. It passes the collected state to a stateless screen that shows rows, a spinner,
 * or an empty or error message.
 */
package com.zalvinia.nexus

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.account.domain.model.AuthProvider
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.presentation.ModerationUiState
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Sign-out, delete-account and developer flags live only in remember, so they reset to false
 * whenever this route leaves composition. Signing out, deleting the account, opening the blocklist
 * and opening web pages are not done here; each is reported through a callback.
 */
@Composable
internal fun SettingsRoute(
    versionName: String,
    provider: AuthProvider?,
    onBack: () -> Unit,
    onSignOut: () -> Unit,
    onBlocklistRequested: () -> Unit,
    onDeleteAccountRequested: () -> Unit,
    onOpenWebPage: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each of these flags controls an overlay that is drawn after the main Column in the Box, so
    // the overlay appears above the settings content.
    var showSignOut by remember { mutableStateOf(false) }
    var showDeleteAccount by remember { mutableStateOf(false) }
    var showDeveloperRoute by remember { mutableStateOf(false) }
    // Counts taps on the version label; it only grows while developer mode is off.
    var developerTaps by remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    // Read from AppRuntimeGraph once, on first composition. After that it changes only in the tap
    // handler below, which sets it to true so the Developer row appears at once.
    var isDeveloperMode by remember {
        mutableStateOf(AppRuntimeGraph.isDeveloperModeEnabled(context))
    }
    val uriHandler = LocalUriHandler.current
    Box(
        modifier = modifier.background(AppColors.backgroundSubtle),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPaddingCompat(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CatnipNavBar(
                title = AppStrings.Settings.settings.get(context),
                onBack = onBack,
                backgroundColor = AppColors.backgroundSubtle,
                height = 44.dp,
            )
            // The 96dp bottom padding lets the last item scroll clear of the version label, which
            // is pinned to the bottom of the Box and drawn over this column.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 96.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SettingsCard(modifier = Modifier.padding(top = 24.dp)) {
                    // Feedback goes through the system URI handler as a mailto link, so another
                    // app handles it; onOpenWebPage is not used here.
                    SettingsRow(
                        title = AppStrings.Profile.sendFeedback.get(context),
                        onClick = { uriHandler.openUri("mailto:support@mail.example") },
                    )
                    SettingsDivider()
                    // onOpenWebPage takes the URL first and the page title second; the same
                    // localized string serves as both the row title and the page title.
                    SettingsRow(
                        title = AppStrings.Account.privacyPolicy.get(context),
                        onClick = {
                            onOpenWebPage(
                                "https://web.example/privacy",
                                AppStrings.Account.privacyPolicy.get(context),
                            )
                        },
                    )
                    SettingsDivider()
                    SettingsRow(
                        title = AppStrings.Account.termsOfService.get(context),
                        onClick = {
                            onOpenWebPage(
                                "https://web.example/terms",
                                AppStrings.Account.termsOfService.get(context),
                            )
                        },
                    )
                    // The divider is added together with the Developer row, so the card has no
                    // trailing divider when developer mode is off.
                    if (isDeveloperMode) {
                        SettingsDivider()
                        SettingsRow(
                            title = AppStrings.Profile.developer.get(context),
                            onClick = { showDeveloperRoute = true },
                        )
                    }
                }
                SettingsCard(modifier = Modifier.padding(top = 24.dp)) {
                    SettingsRow(
                        title = AppStrings.Settings.blocklist.get(context),
                        onClick = onBlocklistRequested,
                    )
                }
                SettingsCard(modifier = Modifier.padding(top = 24.dp)) {
                    SettingsRow(
                        title = AppStrings.Profile.signOut.get(context),
                        onClick = { showSignOut = true },
                    )
                }
                // Delete account is shown as small centered text rather than a row; tapping it
                // only opens the confirm dialog below.
                Text(
                    text = AppStrings.Settings.deleteAccount.get(context),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp)
                            .clickable { showDeleteAccount = true },
                )
            }
        }
        // Aligned to the bottom centre of the outer Box. navigationBarsPadding keeps the label
        // above the system navigation bar.
        Column(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(bottom = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The localized version string is formatted with versionName as its argument.
            Text(
                text = AppStrings.Settings.version.get(context, versionName),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier =
                    if (BuildConfig.DEVELOPER_TOOLS) {
                        // Tapping the version five times unlocks developer mode.
                        Modifier.clickable {
                            // Once developer mode is on, taps only show a toast and no longer
                            // change developerTaps.
                            if (isDeveloperMode) {
                                Toast.makeText(context, AppStrings.Settings.alreadyInDeveloperMode.get(context), Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                developerTaps += 1
                                // Taps one to four only raise the count. On the fifth tap,
                                // developer mode is saved through AppRuntimeGraph and the local
                                // flag flips. After that the branch above handles every tap, so
                                // the count stops at 5.
                                if (developerTaps >= 5) {
                                    AppRuntimeGraph.enableDeveloperMode(context)
                                    isDeveloperMode = true
                                    Toast.makeText(context, AppStrings.Settings.alreadyInDeveloperMode.get(context), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    } else {
                        // When DEVELOPER_TOOLS is false the label cannot be clicked, so developer
                        // mode cannot be turned on from here. The Developer row still shows if
                        // AppRuntimeGraph already reported developer mode as enabled.
                        Modifier
                    },
            )
        }
        // Drawn last but for the dialogs, so it covers the settings screen. Its back action only
        // clears the flag and returns to settings.
        if (showDeveloperRoute) {
            DeveloperRoute(
                onBack = { showDeveloperRoute = false },
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (showSignOut) {
            // Confirm clears the flag before calling onSignOut, so the dialog is already dismissed
            // if the callback navigates away.
            CatnipConfirmDialog(
                title = AppStrings.Profile.signOut.get(context),
                message = AppStrings.Profile.signOutConfirmation.get(context),
                confirmText = AppStrings.Profile.signOut.get(context),
                onConfirm = {
                    showSignOut = false
                    onSignOut()
                },
                onCancel = { showSignOut = false },
            )
        }
        if (showDeleteAccount) {
            // Works the same way as the sign-out dialog: confirm closes it, then calls
            // onDeleteAccountRequested; cancel only closes it.
            CatnipConfirmDialog(
                title = AppStrings.Settings.deleteAccount.get(context),
                message = AppStrings.Profile.deleteAccountMessage.get(context),
                confirmText = AppStrings.Common.delete.get(context),
                onConfirm = {
                    showDeleteAccount = false
                    onDeleteAccountRequested()
                },
                onCancel = { showDeleteAccount = false },
            )
        }
    }
}

/**
 * The view model is created once and kept by remember for as long as this route stays composed.
 * The LaunchedEffect is keyed on that instance, so the initial load runs once on entry rather than
 * on every recomposition.
 */
@Composable
internal fun BlocklistRoute(
    onBack: () -> Unit,
    onUserSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel = remember { AppRuntimeGraph.createModerationViewModel() }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(viewModel) {
        viewModel.loadBlockedUsers()
    }
    // Pull-to-refresh calls the same loadBlockedUsers as the initial load.
    BlocklistScreen(
        uiState = uiState,
        onBack = onBack,
        onUserSelected = onUserSelected,
        onRefresh = { viewModel.loadBlockedUsers() },
        modifier = modifier,
    )
}

/**
 * Draws only from uiState, so a caller can supply any state directly. onRefresh defaults to a
 * no-op when no reload is wired in.
 */
@Composable
internal fun BlocklistScreen(
    uiState: ModerationUiState,
    onBack: () -> Unit,
    onUserSelected: (String) -> Unit,
    onRefresh: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Box(
        modifier =
            modifier
                .background(AppColors.backgroundSubtle)
                .statusBarsPaddingCompat()
                .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CatnipNavBar(
                title = AppStrings.Settings.blocklist.get(context),
                onBack = onBack,
                backgroundColor = AppColors.backgroundSubtle,
                height = 44.dp,
            )
            // isLoading is passed as the refreshing flag, so every load, including the first,
            // reaches the pull-refresh wrapper as refreshing.
            CatnipPullRefresh(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 16.dp),
                ) {
                    // userId serves as the LazyColumn key, which keeps row identity stable across
                    // reloads; Compose requires these keys to be unique within the list.
                    items(uiState.blockedUsers, key = { it.userId }) { blockedUser ->
                        BlockedUserRow(
                            user = blockedUser,
                            onClick = { onUserSelected(blockedUser.userId) },
                        )
                    }
                }
            }
        }
        when {
            // A spinner is shown only while loading with an empty list. Loading with users already
            // present adds nothing here, and the existing rows stay visible.
            uiState.isLoading && uiState.blockedUsers.isEmpty() -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp).align(Alignment.Center),
                    color = AppColors.textPrimary,
                    strokeWidth = 3.dp,
                )
            }

            // Reached when not loading and the list is empty. The error text is shown if there is
            // one, otherwise the "no blocked users" message. With users present, an error is not
            // displayed by this screen.
            uiState.blockedUsers.isEmpty() -> {
                Text(
                    text = uiState.error ?: AppStrings.Common.noBlockedUsers.get(context),
                    modifier = Modifier.align(Alignment.Center).padding(horizontal = 32.dp),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Modifier order matters. The outer padding comes before clip, so the spacing sits outside the
 * white rounded card. clickable comes after clip, so its ripple is clipped to the rounded shape.
 * The fixed height and inner padding then lay out the content inside the card.
 */
@Composable
internal fun BlockedUserRow(
    user: BlockedUser,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(AppColors.white)
                .clickable(onClick = onClick)
                .height(64.dp)
                .padding(start = 8.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier.size(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Avatar(
                imageUrl = user.avatarUrl,
                modifier = Modifier.matchParentSize(),
            )
            // Without an avatar URL, a letter is drawn over the Avatar. It is the uppercased first
            // character of the username, or of the localized "user" string if the username is null
            // or empty, or nothing at all. For example, "alice" gives "A".
            if (user.avatarUrl.isNullOrBlank()) {
                Text(
                    text = user.username?.firstOrNull()?.uppercaseChar()?.toString()
                        ?: AppStrings.Common.user.get(context).firstOrNull()?.uppercaseChar()?.toString()
                        ?: "",
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Falls back to the localized "user" string when the username is null or blank. weight(1f)
        // gives the name the remaining width, and a long name is cut to one line with an ellipsis.
        Text(
            text = user.username?.takeIf { it.isNotBlank() } ?: AppStrings.Common.user.get(context),
            modifier = Modifier.padding(start = 10.dp).weight(1f),
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
