/*
 * Auth status for the UI. isAuthenticated defaults from currentUser but can be overridden, while
 * isLoggedIn is always derived from currentUser.
 */
package com.zalvinia.nexus.account.domain.model

data class AuthState(
    val currentUser: User? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isAuthenticated: Boolean = currentUser != null,
    val isInitialized: Boolean = false,
) {
    val isLoggedIn: Boolean
        get() = currentUser != null
}
