/*
 * Holds the display state of the five feed-home action buttons. It is built from a FeedHomeItemUi
 * through from and changed locally through optimisticLike. Like and comment carry counts. Camera
 * and share carry only their type. Remix is a pill with text, count, avatars and an assets flag.
 */
package com.zalvinia.nexus.feed.presentation

import kotlin.ranges.coerceAtLeast

data class FeedHomeActionsUiState(
    val like: FeedHomeMetricActionUi,
    val comment: FeedHomeMetricActionUi,
    val camera: FeedHomeIconActionUi,
    val share: FeedHomeIconActionUi,
    val remix: FeedHomePillActionUi,
) {
    companion object {
        /**
         * Copies item fields straight onto each action; remixText comes from the caller, not the
         * item.
         */
        fun from(item: FeedHomeItemUi, remixText: String): FeedHomeActionsUiState {
            return FeedHomeActionsUiState(
                like = FeedHomeMetricActionUi(
                    type = FeedHomeActionType.Like,
                    count = item.likesCount,
                    countText = item.likesText,
                    isSelected = item.isLiked,
                ),
                comment = FeedHomeMetricActionUi(
                    type = FeedHomeActionType.Comment,
                    count = item.commentsCount,
                    countText = item.commentsText,
                ),
                camera = FeedHomeIconActionUi(type = FeedHomeActionType.Camera),
                share = FeedHomeIconActionUi(type = FeedHomeActionType.Share),
                remix = FeedHomePillActionUi(
                    type = FeedHomeActionType.Remix,
                    text = remixText,
                    count = item.remixCount,
                    avatarUrls = item.remixAvatarUrls,
                    hasAssets = item.hasRemixAssets,
                ),
            )
        }
    }

    /**
     * Returns a copy with the like toggled and its count moved by one; the other four actions stay
     * unchanged.
     */
    fun optimisticLike(): FeedHomeActionsUiState {
        val nextSelected = !like.isSelected
        // Clamped at zero: unliking at count 0 gives -1, coerced to 0; liking at count 5 gives 6.
        val nextCount = (like.count + if (nextSelected) 1 else -1).coerceAtLeast(0)
        // countText is rebuilt from nextCount so the shown text follows the new number.
        return copy(
            like = like.copy(
                count = nextCount,
                countText = nextCount.formatCompactCount(),
                isSelected = nextSelected,
            ),
        )
    }
}
