/*
 * Holds the home screen state as an immutable value, and each transition returns a copy or the
 * same instance. A badge refresh runs as begin, then finish or fail, and only while the user is
 * authenticated. Signing out clears the badge count and the in-flight flag.
 */
package com.zalvinia.nexus.home.presentation

import com.zalvinia.nexus.home.domain.HomeTab
import com.zalvinia.nexus.home.domain.SwitchTabEvent

data class HomeUiState(
    val selectedTab: HomeTab = HomeTab.Home,
    val activityBadgeCount: Int = 0,
    val isBadgeRefreshInFlight: Boolean = false,
    val isAuthenticated: Boolean = false
) {
    /**
     * A null event.tab returns this unchanged.
     */
    fun applySwitchEvent(event: SwitchTabEvent): HomeUiState =
        event.tab?.let {
            copy(selectedTab = it)
        } ?: this

    fun onAuthenticationChanged(isAuthenticated: Boolean): HomeUiState =
        if (isAuthenticated) {
            copy(isAuthenticated = true)
        } else {
            copy(
                activityBadgeCount = 0,
                isBadgeRefreshInFlight = false,
                isAuthenticated = false
            )
        }

    /**
     * Returns this when signed out or when a refresh is already running, so duplicate begins don't
     * stack.
     */
    fun beginBadgeRefresh(): HomeUiState =
        if (!isAuthenticated || isBadgeRefreshInFlight) this else copy(isBadgeRefreshInFlight = true)

    /**
     * A result that arrives after sign-out zeroes the badge. Negative counts clamp to 0, so -3
     * becomes 0.
     */
    fun finishBadgeRefresh(count: Int): HomeUiState =
        if (!isAuthenticated) {
            copy(activityBadgeCount = 0, isBadgeRefreshInFlight = false)
        } else {
            copy(
                activityBadgeCount = count.coerceAtLeast(0),
                isBadgeRefreshInFlight = false
            )
        }

    /**
     * Keeps the previous count.
     */
    fun failBadgeRefresh(): HomeUiState = copy(isBadgeRefreshInFlight = false)
}
