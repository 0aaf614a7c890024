/*
 * Tab switch request; tab resolves at construction, and is null and invalid for unknown indexes.
 */
package com.zalvinia.nexus.home.domain

data class SwitchTabEvent(
    val tabIndex: Int,
    val popToRoot: Boolean = false,
) {
    val tab: HomeTab? = HomeTab.fromIndex(tabIndex)
    val isValid: Boolean = tab != null
}
