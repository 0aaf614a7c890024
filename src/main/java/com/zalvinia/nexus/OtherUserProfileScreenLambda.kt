/*
 * Captures every argument of otherUserProfileScreen so the screen can be called again later
 * through a (Composer, Int) callback. This includes the callbacks, the modifier and the changed,
 * changed1 and defaults integers. When invoked, it forwards these unchanged together with the
 * Composer and flag integer supplied by the caller.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.zalvinia.nexus.users.presentation.OtherUserProfileUiState

/**
 * Re-invokes the other-user profile screen with its captured arguments on the
 * recomposing [Composer].
 */
class OtherUserProfileScreenLambda(
    private val state: OtherUserProfileUiState,
    private val onClearError: () -> Unit,
    private val onTabSelect: (ProfileTabId) -> Unit,
    private val onBackClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val onOloClick: () -> Unit,
    private val onTileClick: (Int, SnapshotFeedUi) -> Unit,
    private val onBlockClick: () -> Unit,
    private val onShareClick: () -> Unit,
    private val onRetryPagination: () -> Unit,
    private val onDismissCommunityRules: () -> Unit,
    private val onVibeCheck: () -> Unit,
    private val onTogglePostGate: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Only composer and changedFlags come from the caller. Everything else is fixed at
     * construction, so a rerun sees the state object held then, not any newer one.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        // changed, changed1 and defaults are passed through as-is; this class neither reads nor
        // alters them.
        otherUserProfileScreen(
            state = state,
            onClearError = onClearError,
            onTabSelect = onTabSelect,
            onBackClick = onBackClick,
            onSettingsClick = onSettingsClick,
            onOloClick = onOloClick,
            onTileClick = onTileClick,
            onBlockClick = onBlockClick,
            onShareClick = onShareClick,
            onRetryPagination = onRetryPagination,
            onDismissCommunityRules = onDismissCommunityRules,
            onVibeCheck = onVibeCheck,
            onTogglePostGate = onTogglePostGate,
            modifier = modifier,
            changed = changed,
            changed1 = changed1,
            defaults = defaults,
            composer = composer,
            changedFlags = changedFlags,
        )
    }
}
