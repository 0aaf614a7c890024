/*
 * Holds the text for the network access dialog, with default button labels.
 */
package com.zalvinia.nexus.core.web

data class NetworkAccessPrompt(
    val title: String,
    val message: String,
    val cancelText: String = "Cancel",
    val settingsText: String = "Open Settings"
)
