/*
 * When the effect is disposed, removes observer from the owner's lifecycle, so it gets no further
 * lifecycle events.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class GameChatRouteLifecycleDisposable(private val gameChatLifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
gameChatLifecycleOwner.lifecycle.removeObserver(observer)
}
}
