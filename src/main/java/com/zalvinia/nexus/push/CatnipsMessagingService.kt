/*
 * Receives Firebase callbacks and forwards them, keeping no state of its own.
 */
package com.zalvinia.nexus.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Firebase's entry for this app: a new token goes to [FcmTokenRegistrar], and a push payload is
 * turned into a [PushOpenIntent] and handed to the home screen through [PushOpenRouter].
 */
class CatnipsMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        FcmTokenRegistrar.onNewToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A push with no data names no screen.
        if (message.data.isEmpty()) return
        // resolvePushIntent turns the data map into an intent, and the router holds it until the
        // home screen collects.
        PushOpenRouter.open(resolvePushIntent(message.data))
    }
}
