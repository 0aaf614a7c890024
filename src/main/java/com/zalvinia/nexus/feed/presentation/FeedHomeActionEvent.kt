/*
 * Event value that carries only the FeedHomeActionType the user triggered.
 */
package com.zalvinia.nexus.feed.presentation

data class FeedHomeActionEvent(
    val type: FeedHomeActionType,
)
