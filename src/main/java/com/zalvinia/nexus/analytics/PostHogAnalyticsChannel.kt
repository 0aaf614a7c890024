/*
 * Sends each reported event to PostHog.capture under its unchanged name. Parameters with a null
 * value are dropped, because the map passed on is built only from non-null pairs.
 */
package com.zalvinia.nexus.analytics

import com.zalvinia.nexus.core.analytics.AnalyticsEvent
import com.zalvinia.nexus.core.analytics.AnalyticsEventChannel
import com.posthog.PostHog

class PostHogAnalyticsChannel : AnalyticsEventChannel {
    override val channelName: String = "PostHog"

    override fun onEventReported(event: AnalyticsEvent) {
        val inputProperties: Map<String, Any?> = event.parameters
        PostHog.capture(
            event = event.name,
            properties = inputProperties.mapNotNull { entry ->
                entry.value?.let { entry.key to it }
            }.toMap(),
        )
    }
}
