/*
 * Reply to a stats event, holding only whether it was accepted.
 */
package com.zalvinia.nexus.feed.domain.model

data class FeedStatsAck(
    val accepted: Boolean
)
