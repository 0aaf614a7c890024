/*
 * An action button with only a type, used for the camera and share actions.
 */
package com.zalvinia.nexus.feed.presentation

data class FeedHomeIconActionUi(
    val type: FeedHomeActionType,
)
