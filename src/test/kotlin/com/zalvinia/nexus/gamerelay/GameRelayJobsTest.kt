/*
 * Builds a relay repository by hand from the app's network configuration and runs create, list and
 * detail against it in one scenario. The configuration is read from a private static field of the
 * runtime graph and wrapped in a Retrofit client, then paired with the default dispatchers. A
 * newly signed-up user then starts a relay on a seeded game and expects that relay to come first
 * in the game's listing.
 */
package com.zalvinia.nexus.gamerelay

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.DefaultAppDispatchers
import com.zalvinia.nexus.core.network.CatnipsNetworkClientFactory
import com.zalvinia.nexus.core.network.CatnipsNetworkConfig
import com.zalvinia.nexus.gamerelay.data.api.GameRelayApi
import com.zalvinia.nexus.gamerelay.data.mapper.toRelayType
import com.zalvinia.nexus.gamerelay.data.repository.GameRelayRepositoryImpl
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayType
import com.zalvinia.nexus.signUpNewUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRelayJobsTest {
    /** The relay API on the app's own network setup (nothing in the app builds it yet). */
    private fun repository(): GameRelayRepositoryImpl {
        // get(null) reads the field without an instance, which Java reflection allows only because
        // networkConfig is a static field of the graph's class.
        val config = AppRuntimeGraph::class.java.getDeclaredField("networkConfig").apply { isAccessible = true }.get(null) as CatnipsNetworkConfig
        return GameRelayRepositoryImpl(CatnipsNetworkClientFactory.retrofit(config).create(GameRelayApi::class.java), DefaultAppDispatchers)
    }

    @Test
    fun x1RelayStartedOnAGameIsListedForIt() {
        // Signs a fresh user in first, so the relay is created under a new account.
        signUpNewUser()
        val relays = repository()
        val created = (runBlocking { relays.create("g-star-catch", "Catch more", GameRelayType.PlayShare) } as AppResult.Success).value
        assertEquals(GameRelayType.PlayShare, created.relayType)
        val listed = (runBlocking { relays.list("g-star-catch", created.id, "game_turn", 1, 20) } as AppResult.Success).value
        assertEquals(created.id, listed.first().id)
        // An unknown relay id must give a Failure result rather than an exception. The wire
        // mapping below is case-sensitive: the same letters as the type passed to list, but
        // capitalised, still fall through to Unknown.
        assertTrue(runBlocking { relays.detail("no-such-relay") } is AppResult.Failure)
        // Unknown wire types do not throw.
        assertEquals(GameRelayType.Unknown, "Game_Turn".toRelayType())
    }
}
