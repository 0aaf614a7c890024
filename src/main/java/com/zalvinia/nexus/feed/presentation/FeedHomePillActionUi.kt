/*
 * Describes a text action pill with a nullable count, where avatars and the asset flag default to
 * none.
 */
package com.zalvinia.nexus.feed.presentation

data class FeedHomePillActionUi(
    val type: FeedHomeActionType,
    val text: String,
    val count: Int?,
    val avatarUrls: List<String> = emptyList(),
    val hasAssets: Boolean = false,
)
