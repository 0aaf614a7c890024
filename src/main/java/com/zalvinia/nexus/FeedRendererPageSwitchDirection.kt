/*
 * Names the two directions a renderer page switch can take.
 */
package com.zalvinia.nexus

enum class FeedRendererPageSwitchDirection {
    Previous,
    Next,
}
