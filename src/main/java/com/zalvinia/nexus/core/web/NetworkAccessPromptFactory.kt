/*
 * Builds the restricted-network prompt text for a given app name.
 */
package com.zalvinia.nexus.core.web

object NetworkAccessPromptFactory {
    fun restricted(appName: String?): NetworkAccessPrompt {
        // A null, empty or whitespace-only name falls back to "This App".
        val resolvedName = if (appName.isNullOrBlank()) "This App" else appName
        return NetworkAccessPrompt(
            title = "Network Access Needed",
            message = "Network access is restricted for $resolvedName. Please enable it in Settings to continue."
        )
    }
}
