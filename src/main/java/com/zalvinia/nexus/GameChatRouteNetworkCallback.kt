/*
 * Each time ConnectivityManager reports an available network, calls resubscribeIfNeeded on the
 * view model. No other network event is overridden.
 */
package com.zalvinia.nexus

import android.net.ConnectivityManager
import android.net.Network
import com.zalvinia.nexus.game.presentation.GameChatViewModel

class GameChatRouteNetworkCallback internal constructor(private val viewModel: GameChatViewModel) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
viewModel.resubscribeIfNeeded()
}
}
