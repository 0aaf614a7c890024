/*
 * The five feed-home actions, each matching one field of FeedHomeActionsUiState.
 */
package com.zalvinia.nexus.feed.presentation

enum class FeedHomeActionType {
    Like,
    Comment,
    Camera,
    Share,
    Remix,
}
