/*
 * Pairs each home tab with a position index and a route string.
 */
package com.zalvinia.nexus.home.domain

enum class HomeTab(val index: Int, val route: String) {
    Home(0, "home"),
    Drafts(1, "drafts"),
    Create(2, "create"),
    Activity(3, "activity"),
    Profile(4, "profile");

    companion object {
        const val Count = 5

        /**
         * Returns null for an unmatched index, such as 5.
         */
        fun fromIndex(index: Int): HomeTab? = entries.firstOrNull { it.index == index }
    }
}
