/*
 * Gesture kinds, each paired with the lowercase string held in wireValue.
 */
package com.zalvinia.nexus.feed.domain.model

enum class FeedGestureType(val wireValue: String) {
    TAP("tap"),
    DRAG("drag"),
    SWIPE("swipe")
}
