/*
 * Pairs a menu action with the title that is shown for it.
 */
package com.zalvinia.nexus.core.web

data class WebMenuItem(
    val action: WebMenuAction,
    val title: String
)
