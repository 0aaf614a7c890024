/*
 * Enumerates the actions that a web menu item can trigger.
 */
package com.zalvinia.nexus.core.web

enum class WebMenuAction {
    Refresh,
    OpenInBrowser
}
