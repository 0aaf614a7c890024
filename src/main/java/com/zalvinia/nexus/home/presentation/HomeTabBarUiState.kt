/*
 * Builds the tab bar's display state from HomeUiState, with one item per HomeTab entry in
 * declaration order. Each item is marked as selected or not, the Create tab is flagged as an
 * action, and only the Activity tab carries a badge.
 */
package com.zalvinia.nexus.home.presentation

import com.zalvinia.nexus.home.domain.HomeTab

data class HomeTabBarUiState(val items: List<HomeTabBarItemUi>) {
    init {
        // Construction throws IllegalArgumentException unless there are exactly HomeTab.Count items,
        // so HomeTab must keep that many entries for from() to succeed.
        require(items.size == HomeTab.Count) { "Home tab bar must contain 5 items." }
    }

    companion object {
        /**
         * At most one item is selected, because selectedTab holds a single tab.
         */
        fun from(homeState: HomeUiState): HomeTabBarUiState =
            HomeTabBarUiState(
                items = HomeTab.entries.map { tab ->
                    HomeTabBarItemUi(
                        tab = tab,
                        isSelected = homeState.selectedTab == tab,
                        isCreateAction = tab == HomeTab.Create,
                        badgeText =
                            when (tab) {
                                // Activity is the only tab whose badge text comes from
                                // activityBadgeCount; every other tab gets null.
                                HomeTab.Activity -> homeState.activityBadgeCount.toBadgeText()
                                else -> null
                            }
                    )
                }
            )
    }
}
