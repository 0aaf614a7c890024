/*
 * Supplies the default web menu: refresh first, open in browser second, each with its title.
 */
package com.zalvinia.nexus.core.web

object WebMenuDefaults {
    val items: List<WebMenuItem> = listOf(
        WebMenuItem(action = WebMenuAction.Refresh, title = "Refresh"),
        WebMenuItem(action = WebMenuAction.OpenInBrowser, title = "Open in Browser")
    )
}
