/*
 * Enumerates the outcomes that a back action can resolve to.
 */
package com.zalvinia.nexus.core.web

enum class WebBackAction {
    GoBackInWebView,
    PopNavigation,
    Dismiss
}
