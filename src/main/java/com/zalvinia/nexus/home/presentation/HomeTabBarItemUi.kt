/*
 * Describes one tab-bar entry: selection, create action and optional badge.
 */
package com.zalvinia.nexus.home.presentation

import com.zalvinia.nexus.home.domain.HomeTab

data class HomeTabBarItemUi(
    val tab: HomeTab,
    val isSelected: Boolean,
    val isCreateAction: Boolean,
    val badgeText: String?
)
