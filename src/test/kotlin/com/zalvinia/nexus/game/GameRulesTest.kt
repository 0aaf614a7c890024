/*
 * Checks parsing and merging rules that need no generator, plus two view model failure paths.
 * Catalog page and game JSON is decoded with the app's shared catnipsJson and mapped to domain
 * models, and appendDistinctTemplates is called directly as a pure function. The last two tests
 * drive view models built by the runtime graph and poll their state until the failure shows.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.network.catnipsJson
import com.zalvinia.nexus.game.data.dto.GameCatalogPageDto
import com.zalvinia.nexus.game.data.dto.GameDto
import com.zalvinia.nexus.game.data.dto.GameTemplateDto
import com.zalvinia.nexus.game.data.mapper.toDomain
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.presentation.appendDistinctTemplates
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    /**
     * The catalog page type is generic, so the item serializer for template DTOs is passed in
     * explicitly.
     */
    private fun page(json: String) =
        catnipsJson.decodeFromString(GameCatalogPageDto.serializer(GameTemplateDto.serializer()), json)

    /**
     * Passes the id in the first two slots, null for the rest and an empty list last; only the id
     * matters to these tests.
     */
    private fun template(id: String) = GameTemplate(id, id, null, null, null, null, null, emptyList())

    @Test
    fun catalogPageFindsItemsAndWorksOutHasMore() {
        // the first key holding an array wins; a non-array under an earlier key is skipped
        val a = page("""{"list":"x","templates":[{"id":"t1"}],"items":[{"id":"t2"}],"pagination":{"page":2,"limit":1},"page":9,"total":3}""")
        // The result is t2 even though templates comes first in the text, so the order that counts
        // is the parser's own key order, and list is skipped because it holds a string.
        assertEquals(listOf("t2"), a.items.map { it.id })
        // paging values: the pagination object first, then the root
        assertEquals(2, a.page); assertEquals(1, a.limit); assertEquals(3, a.total)
        assertEquals(true, a.hasMore) // 2 * 1 < 3
        // an explicit flag beats the counts; total_pages beats page * limit
        assertEquals(false, page("""{"list":[],"page":1,"limit":1,"total":5,"has_more":false}""").hasMore)
        // Page 3 of total_pages 3 means no more, even though 3 times 1 is below total 5.
        assertEquals(false, page("""{"list":[],"page":3,"limit":1,"total":5,"total_pages":3}""").hasMore)
        // The camel-case hasMore key is read too, with no counts present.
        assertEquals(true, page("""{"list":[],"hasMore":true}""").hasMore)
        // too little to tell: no more pages
        val empty = page("""{}""")
        // An empty object gives no items and no more pages rather than failing to decode.
        assertTrue(empty.items.isEmpty()); assertEquals(false, empty.hasMore)
    }

    @Test
    fun gameDtoMapsVersionStatusAndPresenceFlags() {
        fun game(json: String) = catnipsJson.decodeFromString(GameDto.serializer(), json).toDomain()
        // A numeric current_version becomes the string "3", and an empty remix object is enough to
        // set hasRemix while the absent relay and tweaks stay false.
        val numeric = game("""{"id":"g1","status":"PUBLISHED","current_version":3,"remix":{},"author":{"id":"u1"}}""")
        assertEquals("3", numeric.currentVersion)
        assertEquals(GameStatus.PUBLISHED, numeric.status)
        assertTrue(numeric.hasRemix); assertFalse(numeric.hasRelay); assertFalse(numeric.hasTweaks)
        assertEquals("u1", numeric.author?.id)
        // A string version is kept as it is, and a status the enum does not know, such as
        // rendering, maps to UNKNOWN.
        val text = game("""{"id":"g2","status":"rendering","current_version":"4","relay":{"x":1}}""")
        assertEquals("4", text.currentVersion)
        assertEquals(GameStatus.UNKNOWN, text.status)
        assertTrue(text.hasRelay); assertFalse(text.hasRemix)
    }

    @Test
    fun appendedTemplatePagesKeepOrderAndDropRepeats() {
        // The result keeps the first list's order, drops the repeated 2 and adds 3 only once even
        // though it appears twice in the new page.
        val merged = appendDistinctTemplates(listOf(template("1"), template("2")), listOf(template("2"), template("3"), template("3")))
        assertEquals(listOf("1", "2", "3"), merged.map { it.id })
    }

    @Test
    fun detailsLikeRollsBackWhenTheServerRefuses() {
        val auth = signUpNewUser()
        // Signing out makes the like request fail, while loading the game still works.
        auth.signOut()
        waitUntil(message = "signed out") { !auth.state.value.isAuthenticated && !auth.state.value.isLoading }
        val vm = AppRuntimeGraph.createGameDetailsViewModel()
        vm.load("g-cat-jump")
        waitUntil(message = "loaded") { vm.uiState.value.game != null }
        val before = vm.uiState.value.game!!
        vm.setLike("g-cat-jump", true)
        // The refusal shows up as an error, and the optimistic like is rolled back to its earlier
        // like state and count.
        waitUntil(message = "refused") { vm.uiState.value.error != null }
        assertEquals(false, vm.uiState.value.game!!.isLiked)
        assertEquals(before.likesCount, vm.uiState.value.game!!.likesCount)
    }

    @Test
    fun templateDetailsKeepTheShownTemplateWhenALoadFails() {
        // The view model starts with a template already shown and is then asked to load an id that
        // does not exist.
        val vm = AppRuntimeGraph.createGameTemplateDetailsViewModel(template("t-shown"))
        vm.load("t-missing")
        waitUntil(message = "load failed") { !vm.uiState.value.isLoading }
        assertNotNull(vm.uiState.value.error)
        // The failed load sets an error but leaves the shown template in place.
        assertEquals("t-shown", vm.uiState.value.template?.id)
    }
}
