/*
 * Exercises the game details flow end to end against the app's runtime graph under Robolectric:
 * loading, liking, publishing, title edits, drafts, deletion, quick remix and copying. Each test
 * signs up a fresh user, then drives view models built by AppRuntimeGraph and polls their uiState
 * with waitUntil, because the calls return before their work is done. The helpers build on each
 * other: newReadyGame creates a game and reloads its details until it is COMPLETED, publish posts
 * it, and myCreations reads the signed-in user's profile to see what is listed. The tests expect
 * seeded games such as g-star-catch and g-cat-jump to exist.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.model.RemixAssetInput
import com.zalvinia.nexus.game.presentation.GameDetailsViewModel
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameDetailsJobsTest {

    /**
     * Builds a new details view model on every call, so each call reflects what is stored now
     * rather than an earlier loaded copy.
     */
    private fun loaded(gameId: String): GameDetailsViewModel {
        val vm = AppRuntimeGraph.createGameDetailsViewModel()
        vm.load(gameId)
        // Requiring a game or an error, and not just !isLoading, keeps the wait from passing
        // before the load has produced an outcome; callers can then check both found and missing
        // ids.
        waitUntil(message = "details of $gameId") { !vm.uiState.value.isLoading && (vm.uiState.value.game != null || vm.uiState.value.error != null) }
        return vm
    }

    /** Creates a game through the create entry ("make it alive" runs the generator at once) and waits until it is ready. */
    private fun newReadyGame(vararg blocks: kotlinx.serialization.json.JsonObject): GameDetailsViewModel {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromBlocks(blocks.toList(), GameCreationScene.MakeAlive)
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null }
        // The wait above ensures the id is set, so the !! cannot throw here.
        val id = create.uiState.value.createdGameId!!
        var vm = loaded(id)
        waitUntil(message = "game ready") {
            // A loaded view model does not refresh on its own, so each miss swaps in a fresh load;
            // if the generator never reaches COMPLETED the poll ends in waitUntil's timeout.
            if (vm.uiState.value.game?.status == GameStatus.COMPLETED) true else { vm = loaded(id); false }
        }
        return vm
    }

    /**
     * Builds a creation block of type text whose data.content holds the prompt, the block shape
     * createFromBlocks takes.
     */
    private fun text(content: String) = buildJsonObject {
        put("type", JsonPrimitive("text")); put("data", buildJsonObject { put("content", JsonPrimitive(content)) })
    }

    /**
     * An image block carries the uploaded asset's url and id; a game made from it exposes that
     * asset as a remix slot, as the quick remix test checks.
     */
    private fun image(url: String, id: String) = buildJsonObject {
        put("type", JsonPrimitive("image")); put("data", buildJsonObject { put("url", JsonPrimitive(url)); put("id", JsonPrimitive(id)) })
    }

    private fun uploadPhoto(name: String) = runBlocking {
        // The file body is just the 64 bytes 0 to 63 under a png name and media type; only the
        // asset id and url returned are used.
        val file = MultipartBody.Part.createFormData("file", "$name.png", ByteArray(64) { it.toByte() }.toRequestBody("image/png".toMediaType()))
        // A failed upload is not an AppResult.Success, so the cast below throws and fails the test
        // at this point.
        val result = AppRuntimeGraph.uploadAssetUseCase()(file, "photo".toRequestBody("text/plain".toMediaType()))
        (result as AppResult.Success).value!!
    }

    /** Publishes as the details screen does: its version is the game's current version, else 1. */
    private fun publish(vm: GameDetailsViewModel, caption: String) {
        val game = vm.uiState.value.game!!
        // Version example: currentVersion " 3 " trims to 3, while "0", "abc" or null all fall back
        // to 1.
        vm.publish(game.id, caption, game.currentVersion?.trim()?.toIntOrNull()?.takeIf { it > 0 } ?: 1)
        // Waiting on either flag lets a failed publish end the wait at once, so the assertNull
        // below reports the error instead of a timeout.
        waitUntil(message = "published") { vm.uiState.value.publishCompleted || vm.uiState.value.error != null }
        assertNull(vm.uiState.value.error)
    }

    private fun myCreations(): List<com.zalvinia.nexus.users.domain.model.Game> {
        // Uses the other-user profile screen with the caller's own id; currentUserId is only
        // non-null after sign-up, so callers must sign up first.
        val profile = AppRuntimeGraph.createOtherUserProfileViewModel(AppRuntimeGraph.currentUserId()!!)
        profile.load()
        // The profile must be present as well, so a state where creations are idle only because
        // nothing has started yet does not pass.
        waitUntil(message = "my creations") { !profile.uiState.value.isCreationsLoading && profile.uiState.value.profile != null }
        // Checked again after the profile arrives, to cover a creations load that starts only once
        // the profile is in.
        waitUntil(message = "creations settled") { !profile.uiState.value.isCreationsLoading }
        return profile.uiState.value.creations
    }

    @Test
    fun e1GameDetailsLoad() {
        signUpNewUser()
        // Relies on the seed: g-star-catch is published by u-ben and is not liked by a user who
        // has just signed up.
        val game = loaded("g-star-catch").uiState.value.game!!
        assertEquals("Star Catcher", game.title)
        assertEquals(GameStatus.PUBLISHED, game.status)
        assertEquals("u-ben", game.author?.id)
        assertNotNull(game.htmlUrl)
        assertEquals(false, game.isLiked)

        // An unknown id ends with an error and no game rather than an exception.
        val missing = loaded("g-no-such-game").uiState.value
        assertNull(missing.game)
        assertNotNull(missing.error)
    }

    @Test
    fun e2LikeOnDetails() {
        signUpNewUser()
        val vm = loaded("g-cat-jump")
        // The count is read before liking so that both the optimistic and stored values can be
        // compared with it, for example 7 then 8.
        val before = vm.uiState.value.game!!.likesCount!!
        vm.setLike("g-cat-jump", true)
        // optimistic at once
        assertEquals(true, vm.uiState.value.game!!.isLiked)
        assertEquals(before + 1, vm.uiState.value.game!!.likesCount)
        // Every poll loads a new view model, so this checks what the server stored, not the
        // optimistic copy.
        waitUntil(message = "like stored") { loaded("g-cat-jump").uiState.value.game!!.isLiked == true }
        assertEquals(before + 1, loaded("g-cat-jump").uiState.value.game!!.likesCount)

        vm.setLike("g-cat-jump", false)
        waitUntil(message = "unlike stored") { loaded("g-cat-jump").uiState.value.game!!.isLiked == false }
        // After the unlike is stored, the original view model's count is back where it started,
        // for example 8 back to 7.
        assertEquals(before, vm.uiState.value.game!!.likesCount)
    }

    @Test
    fun e3PublishWithCaption() {
        signUpNewUser()
        val vm = newReadyGame(text("A frog hops over logs"))
        val id = vm.uiState.value.game!!.id
        // A ready game that has not been published is not yet listed among the user's creations.
        assertFalse(myCreations().any { it.id == id })

        // The caption is padded with spaces; the asserts below show that it is trimmed and becomes
        // the game's title.
        publish(vm, "  Frog hop  ")
        assertEquals(GameStatus.PUBLISHED, vm.uiState.value.game!!.status)
        assertEquals("Frog hop", vm.uiState.value.game!!.title)
        assertEquals("Frog hop", myCreations().single { it.id == id }.title)
    }

    @Test
    fun e4EditTitle() {
        signUpNewUser()
        val vm = newReadyGame(text("A snail races a turtle"))
        val id = vm.uiState.value.game!!.id
        publish(vm, "Slow race")
        // Clears the one-shot publish completion before the title edit starts.
        vm.consumePublishCompletion()

        // The new title is padded as well and is expected back trimmed, both in memory and after a
        // fresh load.
        vm.updateTitle(id, " Slowest race ")
        waitUntil(message = "title updated") { vm.uiState.value.titleUpdateCompleted || vm.uiState.value.error != null }
        assertNull(vm.uiState.value.error)
        assertEquals("Slowest race", vm.uiState.value.game!!.title)
        assertEquals("Slowest race", loaded(id).uiState.value.game!!.title)
    }

    @Test
    fun e5SaveAsDraft() {
        signUpNewUser()
        val vm = newReadyGame(text("A bee collects honey"))
        val id = vm.uiState.value.game!!.id
        vm.saveDraft(id)
        // Waiting on either flag again lets a failed save surface through the assertNull below.
        waitUntil(message = "draft saved") { vm.uiState.value.draftSaved || vm.uiState.value.error != null }
        assertNull(vm.uiState.value.error)
        assertEquals(id, vm.uiState.value.game!!.id)
        assertNotEquals(GameStatus.PUBLISHED, vm.uiState.value.game!!.status)
        // kept for its owner, not shown as a published creation
        assertEquals(GameStatus.COMPLETED, loaded(id).uiState.value.game!!.status)
        // A draft stays with its owner, but only published games appear in the creations list.
        assertFalse(myCreations().any { it.id == id })
    }

    @Test
    fun e9DeleteGame() {
        signUpNewUser()
        val vm = newReadyGame(text("A crab digs for shells"))
        val id = vm.uiState.value.game!!.id
        publish(vm, "Crab dig")
        assertTrue(myCreations().any { it.id == id })

        // Deletes through the use case directly, not through a view model, and then checks the
        // effects elsewhere.
        val result = runBlocking { AppRuntimeGraph.deleteGameUseCase()(id) }
        assertTrue(result is AppResult.Success)
        assertFalse(myCreations().any { it.id == id })
        // Loading a deleted id behaves like loading a missing one and ends with an error.
        assertNotNull(loaded(id).uiState.value.error)
    }

    @Test
    fun i1QuickRemixSubmitted() {
        signUpNewUser()
        val original = uploadPhoto("original")
        // The source game is made from both a text block and an image block, so it has one remix
        // slot holding the uploaded photo.
        val source = newReadyGame(text("A ball bounces on a photo"), image(original.assetUrl, original.assetId))
        val sourceId = source.uiState.value.game!!.id
        publish(source, "Bounce")
        // the feed offers the photo game's slot for a quick remix
        val home = AppRuntimeGraph.createHomeViewModel().apply { refreshFeed(AppRuntimeGraph.currentUserId()) }
        waitUntil(message = "feed") { home.screenState.value.feed.items.any { it.gameId == sourceId } }
        // The feed item for the source lists exactly the original photo as its remix asset.
        assertEquals(listOf(original.assetId), home.screenState.value.feed.items.single { it.gameId == sourceId }.remixAssets.map { it.assetId })
        // the remix overlay gets the slots from the listed game
        val slots = myCreations().single { it.id == sourceId }.remixAssets
        assertEquals(listOf(original.assetId), slots.map { it.assetId })

        val replacement = uploadPhoto("replacement")
        val result = runBlocking {
            // Replaces the source's only slot with the second upload, keeping the slot name taken
            // from the listing; the last field is passed as null.
            AppRuntimeGraph.createRemixUseCase()(sourceId, listOf(RemixAssetInput(slots[0].slot, replacement.assetId, replacement.assetUrl, null)))
        }
        // The success value is the new remix's game id, which must differ from the source's.
        val remixId = (result as AppResult.Success).value
        assertNotEquals(sourceId, remixId)

        var remix = loaded(remixId)
        waitUntil(message = "remix ready") {
            // Polls the same way as newReadyGame, reloading until the remix's generator run
            // reaches COMPLETED.
            if (remix.uiState.value.game?.status == GameStatus.COMPLETED) true else { remix = loaded(remixId); false }
        }
        val game = remix.uiState.value.game!!
        assertEquals(AppRuntimeGraph.currentUserId(), game.author?.id)
        // The remix belongs to the current user and is marked as not original.
        assertEquals(false, game.isOriginal)
        publish(remix, "Bounce remix")
        // Once published, the remix lists the replacement asset where the source listed the
        // original.
        assertEquals(listOf(replacement.assetId), myCreations().single { it.id == remixId }.remixAssets.map { it.assetId })
    }

    @Test
    fun i3MakeCopy() {
        signUpNewUser()
        val chat = AppRuntimeGraph.createGameChatViewModel()
        chat.load("g-star-catch")
        // copyCurrentGame works on the game the chat has loaded, so the source must be loaded
        // first.
        waitUntil(message = "source loaded") { chat.uiState.value.game != null }
        chat.copyCurrentGame()
        // Either outcome ends the wait; if an error was set, the !! below fails the test.
        waitUntil(message = "copied") { chat.uiState.value.copiedGame != null || chat.uiState.value.error != null }
        val copy = chat.uiState.value.copiedGame!!
        assertNotEquals("g-star-catch", copy.id)
        assertEquals(AppRuntimeGraph.currentUserId(), copy.author?.id)
        // A fresh copy belongs to the current user and does not start out published.
        assertNotEquals(GameStatus.PUBLISHED, copy.status)
        // Clears the one-shot copied game so it is not handled twice.
        chat.consumeCopiedGame()

        // the chat of the copy takes over
        val copyChat = AppRuntimeGraph.createGameChatViewModel()
        copyChat.load(copy.id)
        // Also waits for messages, since the copy's chat opens with a history and not just the
        // game.
        waitUntil(message = "copy chat") { copyChat.uiState.value.game != null && copyChat.uiState.value.messages.isNotEmpty() }
        assertEquals(copy.id, copyChat.uiState.value.game!!.id)
        assertEquals("Star Catcher", copyChat.uiState.value.game!!.title)
        // The copy's owner can edit it, so its chat is not read-only.
        assertFalse(copyChat.uiState.value.isReadOnly)
    }
}
