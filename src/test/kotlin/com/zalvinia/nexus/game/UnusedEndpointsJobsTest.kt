/*
 * Checks the game list use case and the per-game status lookup against the app's own repository. A
 * seeded id must appear in the first page and resolve by status, while an unknown id must come
 * back as a failure rather than throw.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.repository.GameRepository
import com.zalvinia.nexus.game.domain.usecase.GetAiGamesUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnusedEndpointsJobsTest {
    /** The app's own game repository (nothing in the app calls these endpoints yet). */
    private fun games(): GameRepository =
        AppRuntimeGraph::class.java.getDeclaredMethod("getGameRepository").apply { isAccessible = true }.invoke(AppRuntimeGraph) as GameRepository

    @Test
    fun x2GameListAndGenerationStatus() {
        // games() looks up the getter by its JVM name and invokes it on the AppRuntimeGraph
        // object, so every call returns whatever repository the graph holds at that moment.
        val page = (runBlocking { GetAiGamesUseCase(games())(1, 50) } as AppResult.Success).value
        assertTrue(page.list.any { it.id == "g-cat-jump" })
        val status = (runBlocking { games().getGameStatus("g-cat-jump") } as AppResult.Success).value
        assertEquals("g-cat-jump", status.id)
        // The unknown id is expected to surface as AppResult.Failure, so the cast-free `is` check
        // keeps a wrong result from throwing a ClassCastException instead of failing the
        // assertion.
        assertTrue(runBlocking { games().getGameStatus("no-such-game") } is AppResult.Failure)
    }
}
