package com.zalvinia.nexus

import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.push.CatnipsMessagingService
import com.zalvinia.nexus.push.FcmTokenRegistrar
import com.zalvinia.nexus.push.PushOpenIntent
import com.zalvinia.nexus.push.PushOpenRouter
import com.zalvinia.nexus.push.resolveCatnipDeeplink
import com.zalvinia.nexus.report.domain.ReportRoutes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpineTest {
    @Test
    fun t2_messagingServiceRoutesPayloadAndRegistersToken() {
        val service = Robolectric.setupService(CatnipsMessagingService::class.java)
        // The token is read back right after onNewToken returns, so the registrar must hold it by
        // then.
        service.onNewToken("token-t2")
        assertEquals("token-t2", FcmTokenRegistrar.currentToken)

        val message = RemoteMessage.Builder("sender@fcm")
            .addData("type", "POST_READY").addData("game_id", "g42").addData("post_status", "draft")
            .build()
        service.onMessageReceived(message)
        // first() suspends until the router emits an intent; withTimeout bounds the wait at 5_000
        // ms, so a message that routes nothing fails the test instead of hanging it.
        val routed = runBlocking { withTimeout(5_000) { PushOpenRouter.intents.first() } }
        // A POST_READY payload with post_status draft routes to the game's result screen.
        assertEquals(PushOpenIntent.GameResult("g42"), routed)
    }

    @Test
    fun t3_catnipLinksResolve() {
        assertEquals(PushOpenIntent.GameDetail("p1"), resolveCatnipDeeplink(Uri.parse("catnip://post/p1"), "me"))
        // The second argument is the current user's id: a profile link naming that same id
        // resolves to MyProfile.
        assertEquals(PushOpenIntent.MyProfile, resolveCatnipDeeplink(Uri.parse("catnip://profile/me"), "me"))
        assertEquals(PushOpenIntent.HomeFeed, resolveCatnipDeeplink(Uri.parse("catnip://relay"), null))
        // Links outside the catnip scheme give null, even when their path has a known shape.
        assertNull(resolveCatnipDeeplink(Uri.parse("https://web.example/post/p1"), null))
    }

    @Test
    fun t4_reportRouteRoundTrip() {
        val target = ReportTarget(ReportTarget.Kind.Comment, "c7")
        val url = ReportRoutes.report(target)
        assertEquals("app://report/comment/c7", url)
        assertEquals(target, ReportRoutes.parse(url))
        // A post route with the same id gives null, so parse does not accept every kind segment.
        assertNull(ReportRoutes.parse("app://report/post/c7"))
    }
}
