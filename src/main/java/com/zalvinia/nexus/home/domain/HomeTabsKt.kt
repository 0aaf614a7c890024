@file:JvmName("HomeTabsKt")

package com.zalvinia.nexus.home.domain

/**
 * Tabs that require an authenticated session before the user can use them.
 */
val HomeTab.requiresAuthentication: Boolean
    get() = this == HomeTab.Drafts || this == HomeTab.Activity || this == HomeTab.Profile
