/*
 * Holds one token shared by the messaging service and sign-in. onNewToken stores the token and
 * then calls bindLatestIfPossible, which reads the stored value and binds it on a background
 * coroutine.
 */
package com.zalvinia.nexus.push

import com.zalvinia.nexus.AppRuntimeGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps the latest FCM token and binds it to this device on the backend: when a new token arrives,
 * and again after sign-in so the binding also names the user.
 */
object FcmTokenRegistrar {
    /**
     * SupervisorJob keeps one failing bind from cancelling the scope, so later binds still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Null until Firebase has handed over a token.
     */
    @Volatile
    var currentToken: String? = null
        private set

    fun onNewToken(token: String) {
        // A blank token is ignored, and the stored one is kept.
        if (token.isBlank()) return
        currentToken = token
        bindLatestIfPossible()
    }

    /**
     * Does nothing without a token; a failed bind is dropped and tried again with the next token
     * or sign-in.
     */
    fun bindLatestIfPossible() {
        val token = currentToken ?: return
        scope.launch {
            runCatching { AppRuntimeGraph.bindDeviceToken(token) }
        }
    }
}
