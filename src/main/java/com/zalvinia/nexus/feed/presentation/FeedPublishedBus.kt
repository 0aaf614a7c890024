/*
 * Relays newly published feed items to whoever is collecting flow at that moment, and replays
 * nothing to collectors that subscribe later.
 */
package com.zalvinia.nexus.feed.presentation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Pushes newly published items to feed listeners. */
object FeedPublishedBus {
    private val _flow = MutableSharedFlow<FeedHomeItemUi>(extraBufferCapacity = 8)
    val flow: SharedFlow<FeedHomeItemUi> = _flow.asSharedFlow()

    fun publish(item: FeedHomeItemUi) {
        // tryEmit never suspends. Once eight buffered items are waiting on a slow collector, it
        // returns false and this item is not delivered.
        _flow.tryEmit(item)
    }
}
