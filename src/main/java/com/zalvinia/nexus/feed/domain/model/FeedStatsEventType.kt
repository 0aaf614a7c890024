/*
 * Stats event kinds, each paired with its string value for the wire.
 */
package com.zalvinia.nexus.feed.domain.model

enum class FeedStatsEventType(val wireValue: String) {
    EFFECTIVE_IMPRESSION("effective_impression"),
    EFFECTIVE_INTERACTION("effective_interaction")
}
