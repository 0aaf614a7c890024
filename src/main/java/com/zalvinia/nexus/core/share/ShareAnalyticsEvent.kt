/*
 * Holds an event name and its parameters, compared by value, as built by ShareAnalytics.
 */
package com.zalvinia.nexus.core.share

data class ShareAnalyticsEvent(
    val name: String,
    val params: Map<String, Any>,
)
