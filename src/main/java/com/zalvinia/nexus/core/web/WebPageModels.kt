package com.zalvinia.nexus.core.web

// Web history first, then the navigation stack, otherwise close the screen.
fun WebPageState.backAction(navigationStackSize: Int): WebBackAction = when {
    // In-page history takes priority, so back pops a screen only once the web view cannot go back.
    canGoBackInWebView -> WebBackAction.GoBackInWebView
    navigationStackSize > 1 -> WebBackAction.PopNavigation
    else -> WebBackAction.Dismiss
}
