/*
 * A single shared channel between push handling and the home screen.
 */
package com.zalvinia.nexus.push

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Hands opened push intents to the home screen. An intent opened before the screen collects waits
 * until it does; only the latest waiting intent is kept, and each is delivered once.
 */
object PushOpenRouter {
    private val pending = Channel<PushOpenIntent>(Channel.CONFLATED)

    val intents: Flow<PushOpenIntent> = pending.receiveAsFlow()

    fun open(intent: PushOpenIntent) {
        // trySend on a conflated channel never suspends and replaces any waiting intent, so it can
        // be called from the messaging service's callback.
        pending.trySend(intent)
    }
}
