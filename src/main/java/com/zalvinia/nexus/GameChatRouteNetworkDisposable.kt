/*
 * On dispose, unregisters callback from manager. A null manager does nothing, and runCatching
 * discards any exception, such as one for a callback that was never registered.
 */
package com.zalvinia.nexus

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class GameChatRouteNetworkDisposable(private val effectScope: DisposableEffectScope, private val manager: ConnectivityManager?, private val callback: GameChatRouteNetworkCallback) : DisposableEffectResult {
    override fun dispose() {
runCatching { manager?.unregisterNetworkCallback(callback) }
}
}
