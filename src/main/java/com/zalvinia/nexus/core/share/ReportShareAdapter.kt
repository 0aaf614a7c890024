/*
 * Opens the report screen for the moderation target in the options and reports success; content is
 * ignored, and a missing target yields Unsupported without navigating.
 */
package com.zalvinia.nexus.core.share

class ReportShareAdapter(
    private val navigator: ShareNavigator,
) : ShareAdapter {

    override fun isAvailable(): Boolean = true

    override fun canShare(content: ShareContent): Boolean = true

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        val target = options.moderationTarget ?: return ShareResult.Unsupported("Missing moderation target")
        navigator.openReport(target)
        return ShareResult.Success
    }
}
