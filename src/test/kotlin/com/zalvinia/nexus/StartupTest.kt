/*
 * Checks the app's start-up wiring. The API host and environment label come from the developer
 * setting that points at the backend replacement. The device registers itself there, and the
 * analytics and messaging libraries are initialised. A simulated install attribution ends up in
 * the device's backend record.
 */
package com.zalvinia.nexus

import android.net.Uri
import com.zalvinia.nexus.analytics.AttributionTracker
import org.junit.Assert.assertEquals
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun a1StartUpWiring() {
        // The developer API-host setting decides where every call goes.
        assertEquals(TestBackend.server.url, AppRuntimeGraph.currentApiHost())
        // A custom host shows in the environment label as the host url wrapped in custom(...).
        assertEquals("custom(${TestBackend.server.url})", AppRuntimeGraph.currentApiEnv())
        val deviceId = AppRuntimeGraph.currentDeviceId()
        // The id read here is the one registration sends, so the wait below polls the backend's
        // record for it.
        assertNotNull(deviceId)
        // The device registration started by initialize() reaches the backend.
        waitUntil(message = "device registered") { TestBackend.server.device(deviceId!!) != null }
        // The analytics and messaging libraries start with the app's placeholder settings.
        assertTrue(FacebookSdk.isInitialized())
        assertTrue(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isNotEmpty())
    }

    @Test
    fun r8SimulatedInstallAttributionReachesTheBackend() {
        val deviceId = AppRuntimeGraph.currentDeviceId()!!
        // The campaign and kol query values of this link are expected in the device's acquisition
        // record.
        AttributionTracker.debugSimulateInstallAttribution(Uri.parse("catnip://home?kol=kim&campaign=spring"))
        waitUntil(message = "acquisition") { TestBackend.server.device(deviceId)?.get("acquisition")?.toString()?.contains("spring") == true }
        // Once the campaign value has arrived, the kol value must be in the same record.
        assertTrue(TestBackend.server.device(deviceId)!!["acquisition"].toString().contains("kim"))
    }
}
