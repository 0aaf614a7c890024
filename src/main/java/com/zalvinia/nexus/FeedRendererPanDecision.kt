/*
 * Lists the outcomes of classifying a pan, including not decided yet.
 */
package com.zalvinia.nexus

enum class FeedRendererPanDecision {
    Feed,
    WebView,
    Undecided,
}
