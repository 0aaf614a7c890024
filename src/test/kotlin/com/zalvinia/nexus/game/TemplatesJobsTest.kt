/*
 * Covers template catalog paging and creating a game from a template with chosen assets. The
 * paging test expects a catalog of exactly two templates, t-face-dodge then t-pet-runner, and uses
 * a limit of 1 so that each page holds one. The create test uploads one asset per requirement of
 * the template, creates the game, and follows the created session to the new game's details.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplatesJobsTest {

    @Test
    fun h1TemplatesPagedAndRefreshed() {
        val vm = AppRuntimeGraph.createCreateTemplateViewModel()
        // Idle means neither a refresh nor a next-page load is running; the page waits below all
        // require it.
        fun idle() = !vm.uiState.value.isRefreshing && !vm.uiState.value.isLoadingMore
        // Waiting for idle first keeps the explicit refresh from overlapping any load that is
        // already running.
        waitUntil(message = "idle") { idle() }
        vm.refresh(limit = 1)
        waitUntil(message = "first page") { idle() && vm.uiState.value.page == 1 && vm.uiState.value.templates.size == 1 }
        // With one template per page and two in the catalog, the first page must report more to
        // come.
        assertTrue(vm.uiState.value.hasMore)
        assertEquals("t-face-dodge", vm.uiState.value.templates[0].id)

        vm.loadMore(limit = 1)
        waitUntil(message = "second page") { idle() && vm.uiState.value.page == 2 }
        // The second page is appended after the first, not put in its place.
        assertEquals(listOf("t-face-dodge", "t-pet-runner"), vm.uiState.value.templates.map { it.id })
        assertFalse(vm.uiState.value.hasMore)
        assertNull(vm.uiState.value.error)
        // the last page reached: no further request
        vm.loadMore(limit = 1)
        // Checked with no wait: at the last page loadMore does not start loading, so the flag is
        // still false right after the call.
        assertFalse(vm.uiState.value.isLoadingMore)

        vm.refresh(limit = 1)
        waitUntil(message = "refreshed") { idle() && vm.uiState.value.page == 1 }
        // Refresh goes back to page 1 and replaces the list, dropping the second template and
        // setting hasMore again.
        assertEquals(listOf("t-face-dodge"), vm.uiState.value.templates.map { it.id })
        assertTrue(vm.uiState.value.hasMore)
    }

    @Test
    fun h2TemplateDetailsAndCreateWithSlots() {
        signUpNewUser()
        // Passes no initial template, so everything shown comes from the load.
        val vm = AppRuntimeGraph.createGameTemplateDetailsViewModel(null)
        vm.load("t-pet-runner")
        waitUntil(message = "template") { !vm.uiState.value.isLoading && (vm.uiState.value.template != null || vm.uiState.value.error != null) }
        val template = vm.uiState.value.template!!
        assertEquals("Pet Runner", template.title)
        // The template asks for two inputs in this order, and the uploads below follow the same
        // order.
        assertEquals(listOf("pet_photo", "treat_photo"), template.assetRequirements.map { it.inputKey })

        vm.createFromTemplate(template.id, emptyList())
        // An empty asset list is rejected straight away with this message, so no wait is needed.
        assertEquals("No replace assets", vm.uiState.value.createError)

        // Uploads one asset per requirement, naming each file after its input key.
        val picked = template.assetRequirements.map { req -> GameTemplateAssetInput(req.inputKey, uploadPhoto(req.inputKey)) }
        vm.createFromTemplate(template.id, picked)
        // Either outcome ends the wait; if createError was set instead, the !! below fails the
        // test.
        waitUntil(message = "created") { vm.uiState.value.createdSession != null || vm.uiState.value.createError != null }
        val session = vm.uiState.value.createdSession!!
        // the first message of the new game carries the chosen assets
        picked.forEach { assertTrue(session.messagesJson!!.contains(it.assetId)) }
        // Clears the one-shot session so it is not handled twice.
        vm.consumeCreatedSession()

        val details = AppRuntimeGraph.createGameDetailsViewModel()
        details.load(session.gameId)
        waitUntil(message = "new game") { details.uiState.value.game != null }
        assertEquals("Pet Runner", details.uiState.value.game!!.title)
        // The new game takes the template's title and belongs to the signed-in user.
        assertEquals(AppRuntimeGraph.currentUserId(), details.uiState.value.game!!.author?.id)
    }

    /**
     * Same dummy upload as in the details tests, but it returns only the asset id, which is all
     * GameTemplateAssetInput takes here.
     */
    private fun uploadPhoto(name: String): String = runBlocking {
        val file = MultipartBody.Part.createFormData("file", "$name.png", ByteArray(64) { it.toByte() }.toRequestBody("image/png".toMediaType()))
        val result = AppRuntimeGraph.uploadAssetUseCase()(file, "photo".toRequestBody("text/plain".toMediaType()))
        (result as AppResult.Success).value!!.assetId
    }
}
