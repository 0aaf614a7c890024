/*
 * Drives the game-creation, chat and make-asset view models end to end against the test backend,
 * and each test signs up a fresh user first. createGame waits for a created game id. openChat then
 * loads a new chat view model and waits until the game and at least one message are present. Tests
 * act on the chat and poll its uiState through await, which adds the chat's state to the timeout
 * error. Progress is judged by counting generation messages whose status is COMPLETED, so each
 * wait names the exact count it expects. In these tests the MakeAlive scene leads straight to a
 * generation, while no scene leads first to a choice question.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.TestBackend
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameChatBlockUi
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.game.presentation.GameChatViewModel
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The generation chat and make-asset jobs, driven through the app's view models against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class GameChatJobsTest {

    @Test
    fun g2CreateGameFromRichPrompt() {
        signUpNewUser()
        val image = "${TestBackend.server.url}/static/img/g2-ref.png"
        // The prompt is a list of JSON blocks built by text and image. The image URL points at the
        // test server's static files, so the block can be compared back exactly.
        val gameId = createGame(listOf(text("A frog hops over lily pads"), image(image)))

        // The chat of the new game starts with the user's own blocks, text and image alike.
        val chat = openChat(gameId)
        // The first message of the loaded history is the creation prompt, with its blocks in the
        // order they were sent.
        val first = state(chat).messages.first()
        assertTrue(first.isUser)
        assertEquals(listOf(GameChatBlockUi.Text("A frog hops over lily pads"), GameChatBlockUi.Image(image)), first.blocks)
        assertEquals(gameId, state(chat).game?.id)
    }

    @Test
    fun g3LoadGameHistoryAndLiveEvents() {
        signUpNewUser()
        val gameId = createGame(listOf(text("A snake eats apples")), GameCreationScene.MakeAlive)
        val chat = openChat(gameId)
        // Live events: the generation started by the create reaches the open stream.
        await(chat, "first generation done") { completedGenerations(chat) == 1 && state(chat).allowsMessageInput }
        // Each turn waits for the count i + 2 and open input before the next is sent: i = 0
        // expects 2 and i = 6 expects 8. So after the loop there are eight completed generations.
        repeat(7) { i ->
            chat.sendText("step $i")
            await(chat, "turn $i done") { completedGenerations(chat) == i + 2 && state(chat).allowsMessageInput }
        }
        // These ids are the reference order. The chat now holds more than 20 messages, so its
        // history spans more than one page.
        val all = state(chat).messages.map { it.id }

        // History comes back newest page first (20 items), oldest first within it; older pages by cursor.
        val reader = openChat(gameId)
        // A fresh reader sees only the newest page: the last 20 ids of the live chat, in the same
        // order.
        assertEquals(20, state(reader).messages.size)
        assertEquals(all.takeLast(20), state(reader).messages.map { it.id })
        assertTrue(state(reader).hasMoreHistory)
        // The wait ends once loading has stopped and the reader holds as many messages as the live
        // chat. After that single extra page, hasMoreHistory must be false.
        reader.loadMoreHistory()
        await(reader, "older page") { !state(reader).isLoadingHistory && state(reader).messages.size == all.size }
        assertEquals(all, state(reader).messages.map { it.id })
        assertFalse(state(reader).hasMoreHistory)

        // A dropped stream is reopened from the newest known message, and what it missed is replayed.
        TestBackend.server.dropStreams(gameId)
        // Waiting for zero open streams makes sure the next turn's events are produced while the
        // reader has no stream.
        waitUntil(message = "streams dropped") { TestBackend.server.openStreams(gameId) == 0 }
        chat.sendText("after the drop")
        await(chat, "turn after the drop") { completedGenerations(chat) == 9 && state(chat).allowsMessageInput }
        // The reader stays at eight because its stream was down when the ninth generation ended.
        // resubscribeIfNeeded is called on every poll until the replay brings it to nine.
        assertEquals(8, completedGenerations(reader))
        await(reader, "reader caught up") { reader.resubscribeIfNeeded(); completedGenerations(reader) == 9 }
        // After the replay, both view models hold the same ids in the same order.
        assertEquals(state(chat).messages.map { it.id }, state(reader).messages.map { it.id })
    }

    @Test
    fun g4SendTurnTextBlocksAndSound() {
        signUpNewUser()
        val chat = openChat(createGame(listOf(text("A bee collects honey")), GameCreationScene.MakeAlive))
        await(chat, "first generation") { completedGenerations(chat) == 1 && state(chat).allowsMessageInput }

        // sendText adds the user's message and locks input before any server reply, which is why
        // the next asserts can run at once.
        chat.sendText("Make the bee faster")
        val textTurn = state(chat).messages.last()
        assertTrue(textTurn.isUser)
        assertFalse(state(chat).allowsMessageInput)
        await(chat, "text turn") { completedGenerations(chat) == 2 && state(chat).allowsMessageInput }

        val picture = "${TestBackend.server.url}/static/img/g4-flower.png"
        // The blocks turn is the third generation, so its wait expects a count of 3.
        chat.sendBlocks(listOf(text("Add this flower"), image(picture)), "Add this flower")
        val blocksTurn = state(chat).messages.last()
        await(chat, "blocks turn") { completedGenerations(chat) == 3 && state(chat).allowsMessageInput }

        // The local copy of a sound turn shows its label after a note sign. The server's echo
        // later reads "Audio", as checked below by the same id.
        chat.sendSound("${TestBackend.server.url}/static/sound/buzz-1.0s.wav", "s-buzz", 1.0, "Buzz")
        val soundTurn = state(chat).messages.last()
        assertEquals("🎵 Buzz", soundTurn.text)
        await(chat, "sound turn") { completedGenerations(chat) == 4 && state(chat).allowsMessageInput }

        // Each turn was taken by the server under the client's own id (the echo replaced the local copy),
        // and each made a new version.
        val messages = state(chat).messages
        // Ids are all distinct, so each echo replaced the local copy instead of adding a second
        // message.
        assertEquals(messages.size, messages.map { it.id }.toSet().size)
        assertEquals(listOf(GameChatBlockUi.Text("Add this flower"), GameChatBlockUi.Image(picture)), messages.single { it.id == blocksTurn.id }.blocks)
        assertEquals(listOf(GameChatBlockUi.Text("Make the bee faster")), messages.single { it.id == textTurn.id }.blocks)
        assertEquals("Audio", messages.single { it.id == soundTurn.id }.text)
        // Each of the four generations carries its own version, 1 to 4. A freshly loaded chat
        // reports the game at version 4.
        assertEquals(listOf("1", "2", "3", "4"), messages.filter { it.generation != null }.map { it.currentVersion })
        assertEquals("4", openChat(state(chat).game!!.id).let { state(it).game?.currentVersion })
    }

    @Test
    fun g5AnswerOrSkipChoiceQuestions() {
        signUpNewUser()
        // Answered: one option per question, the last answer submits the form.
        val answered = openChat(createGame(listOf(text("A maze with a mouse"))))
        var choice = waitForChoice(answered)
        assertEquals(GameConversationStatus.Interview, state(answered).conversationStatus)
        val questions = choice.choice!!.questions
        // Answering the first question only steps locally, to index 1. The message is re-read
        // because the held GameChatMessageUi is a snapshot taken before the answer.
        answered.submitChoiceAnswer(choice, questions[0], questions[0].options[1].value)
        choice = state(answered).messages.single { it.id == choice.id }
        assertEquals(1, choice.choice!!.currentQuestionIndex)
        // Answering the last question submits the whole form.
        answered.submitChoiceAnswer(choice, questions[1], questions[1].options[2].value)
        await(answered, "design after the answers") { state(answered).messages.any { it.design?.isFinished == true } }
        assertTrue(state(answered).messages.single { it.id == choice.id }.choice!!.isCompleted)
        // The summary is read from a freshly loaded chat, so it is the stored server text. It is
        // passed as the assertion message so it shows up on failure.
        val answeredSummary = state(openChat(state(answered).game!!.id)).messages.single { it.id == choice.id }.choice!!.summary!!
        assertTrue(answeredSummary, answeredSummary.contains("retro") && answeredSummary.contains("hard"))

        // Skipped: the generator decides.
        val skipped = openChat(createGame(listOf(text("A maze with a cat"))))
        val open = waitForChoice(skipped)
        // A skip shows "You chose: Skip for me" locally at once. The reloaded history later
        // carries the server's "Decided for you" instead, and the status returns to Normal.
        skipped.submitChoiceSkip(open)
        assertEquals("You chose: Skip for me", state(skipped).messages.single { it.id == open.id }.choice!!.summary)
        await(skipped, "design after the skip") { state(skipped).messages.any { it.design?.isFinished == true } }
        assertEquals("Decided for you", state(openChat(state(skipped).game!!.id)).messages.single { it.id == open.id }.choice!!.summary)
        assertEquals(GameConversationStatus.Normal, state(skipped).conversationStatus)
    }

    @Test
    fun g6RegenerateDesignWithSelectedAreas() {
        signUpNewUser()
        val chat = openChat(createGame(listOf(text("A rocket dodges asteroids"))))
        val design = waitForDesign(chat)
        val before = design.design!!.items.map { it.imageUrl }

        // The prompt keeps its surrounding spaces. The area is keyed by the first key screen's URL
        // and given four fractions. The message id enters regeneratingDesignMessageIds before the
        // call returns.
        chat.regenerateDesign(design, "  Make the rocket red  ", mapOf(before[0]!! to GameChatDesignAreaUi(0.1f, 0.2f, 0.3f, 0.4f)))
        assertTrue(design.id in state(chat).regeneratingDesignMessageIds)
        // The wait requires the same message to be finished again with different image URLs. A
        // finished design with the old URLs would not end it.
        await(chat, "regenerated design") {
            state(chat).messages.single { it.id == design.id }.design!!.let { it.isFinished && it.items.map { i -> i.imageUrl } != before }
        }
        val after = state(chat).messages.single { it.id == design.id }.design!!
        assertEquals(before.size, after.items.size)
        assertTrue(state(chat).regeneratingDesignMessageIds.isEmpty())
        await(chat, "input open") { state(chat).allowsMessageInput }
        assertNull(state(chat).error)
    }

    @Test
    fun g7StartFullGenerationUntilContentReady() {
        signUpNewUser()
        val chat = openChat(createGame(listOf(text("A penguin slides downhill"))))
        waitForDesign(chat)
        // Skipping the questions yields key screens, but the game stays PENDING until a post is
        // created from them.
        assertEquals(GameStatus.PENDING, state(chat).game?.status)

        // createPostFromKeyScreens switches the conversation to Interview before returning. Input
        // stays locked until the content is ready.
        chat.createPostFromKeyScreens()
        assertEquals(GameConversationStatus.Interview, state(chat).conversationStatus)
        await(chat, "content ready") { state(chat).game?.status == GameStatus.COMPLETED && state(chat).allowsMessageInput }
        val game = state(chat).game!!
        assertNotNull(game.htmlUrl)
        // The first full generation gives version 1. The single generation message carries the
        // same HTML URL as the game.
        assertEquals("1", game.currentVersion)
        val generation = state(chat).messages.single { it.generation != null }
        assertEquals(GameStatus.COMPLETED, generation.gameStatus)
        assertEquals(game.htmlUrl, generation.gameHtmlUrl)
    }

    @Test
    fun g8RetryFailedGenerationAndCancelRunningOne() {
        signUpNewUser()
        // With this prompt the first generation fails in the test backend, and a retry succeeds.
        val chat = openChat(createGame(listOf(text("A game that will fail at first")), GameCreationScene.MakeAlive))
        // The failed generation offers retry, which ends in a ready game.
        await(chat, "failed generation") { generations(chat).any { it.gameStatus == GameStatus.FAILED } && state(chat).error != null }
        val failed = generations(chat).single()
        // The error is cleared here, so the assertNull after the retry shows that the retry set no
        // new error.
        chat.consumeError()
        // The retry reuses the failed message: the id is marked as retrying at once, and the same
        // single generation later turns COMPLETED.
        chat.retryFailedGeneration(failed)
        assertTrue(failed.id in state(chat).retryingMessageIds)
        await(chat, "retried generation") { generations(chat).single().gameStatus == GameStatus.COMPLETED }
        assertTrue(state(chat).retryingMessageIds.isEmpty())
        assertNull(state(chat).error)
        await(chat, "input open") { state(chat).allowsMessageInput }

        // A running generation is cancelled.
        chat.sendText("Add a second level")
        await(chat, "running generation") { generations(chat).any { it.gameStatus == GameStatus.GENERATING } }
        val running = generations(chat).single { it.gameStatus == GameStatus.GENERATING }
        // Cancelling targets the running generation message. Its status must end as CANCELLED and
        // input must reopen.
        chat.cancelGeneration(running)
        await(chat, "cancelled generation") { generations(chat).single { it.id == running.id }.gameStatus == GameStatus.CANCELLED }
        await(chat, "input open after cancel") { state(chat).allowsMessageInput }
        // The generation's own end, had it not been stopped, would have come by now.
        Thread.sleep(400)
        waitUntil { true }
        assertEquals(GameStatus.CANCELLED, generations(chat).single { it.id == running.id }.gameStatus)
    }

    @Test
    fun p8GenerateImageAndVideoAsset() {
        signUpNewUser()
        // The make-asset view model is created on its own, with no chat. generate sets
        // isGenerating before returning.
        val make = AppRuntimeGraph.createMakeAssetViewModel()
        make.generate(MakeAssetMode.Image, "A smiling sun")
        assertTrue(make.uiState.value.isGenerating)
        waitUntil(message = "image generated") { !make.uiState.value.isGenerating }
        val images = make.uiState.value.results
        assertNull(make.uiState.value.error)
        // One image job yields both a full image and a cutout, and no video.
        assertEquals(setOf("ai_image_full", "ai_image_cutout"), images.map { it.subType }.toSet())
        assertTrue(images.none { it.isVideo })

        // The video job takes the first image's asset id as input. Its result is appended after
        // the images, which stay unchanged at the front.
        make.generate(MakeAssetMode.Video, "The sun dances", listOf(images[0].assetId))
        waitUntil(message = "video generated") { !make.uiState.value.isGenerating }
        val video = make.uiState.value.results.drop(images.size).single()
        assertTrue(video.isVideo)
        assertNotNull(video.thumbnailUrl)
        assertEquals(images, make.uiState.value.results.take(images.size))
    }

    // --- helpers -------------------------------------------------------------------------------

    private fun state(chat: GameChatViewModel) = chat.uiState.value

    /** waitUntil, telling the chat's state when it times out. */
    private fun await(chat: GameChatViewModel, message: String, condition: () -> Boolean) {
        // A timeout from waitUntil is rethrown with the chat's current state attached, keeping the
        // original as cause.
        try {
            waitUntil(message = message, condition = condition)
        } catch (e: AssertionError) {
            throw AssertionError("timed out waiting for $message; state: ${state(chat)}", e)
        }
    }

    /**
     * Builds a text block of the form {"type":"text","data":{"content":...}}. image does the same
     * with a url field.
     */
    private fun text(content: String): JsonElement = buildJsonObject {
        put("type", "text")
        put("data", buildJsonObject { put("content", content) })
    }

    private fun image(url: String): JsonElement = buildJsonObject {
        put("type", "image")
        put("data", buildJsonObject { put("url", url) })
    }

    private fun createGame(blocks: List<JsonElement>, scene: GameCreationScene? = null): String {
        val create = AppRuntimeGraph.createCreateGameViewModel()
        create.createFromBlocks(blocks, scene)
        waitUntil(message = "game created") { create.uiState.value.createdGameId != null || create.uiState.value.error != null }
        // The error is checked before the id is read, so a failed create fails here rather than on
        // the null id.
        assertNull(create.uiState.value.error)
        return create.uiState.value.createdGameId!!
    }

    private fun openChat(gameId: String): GameChatViewModel {
        val chat = AppRuntimeGraph.createGameChatViewModel()
        chat.load(gameId)
        // Returns only once refresh and game load are done, the game is set and messages exist.
        // Callers can therefore read history at once.
        await(chat, "chat loaded") {
            state(chat).let { !it.isRefreshing && !it.isLoadingGame && it.game != null && it.messages.isNotEmpty() }
        }
        return chat
    }

    private fun generations(chat: GameChatViewModel): List<GameChatMessageUi> = state(chat).messages.filter { it.generation != null }

    /**
     * Only generation messages in COMPLETED state count. Failed, cancelled and running ones are
     * left out.
     */
    private fun completedGenerations(chat: GameChatViewModel) = generations(chat).count { it.gameStatus == GameStatus.COMPLETED }

    private fun waitForChoice(chat: GameChatViewModel): GameChatMessageUi {
        await(chat, "question") { state(chat).messages.any { it.choice?.questions?.isNotEmpty() == true } }
        // single fails if the chat holds more than one choice message.
        return state(chat).messages.single { it.choice != null }
    }

    private fun waitForDesign(chat: GameChatViewModel): GameChatMessageUi {
        val choice = waitForChoice(chat)
        // Key screens are reached by skipping the questions. The wait also needs open input, so
        // callers may act on the design right away.
        chat.submitChoiceSkip(choice)
        await(chat, "design") { state(chat).messages.any { it.design?.isFinished == true } && state(chat).allowsMessageInput }
        return state(chat).messages.single { it.design != null }
    }
}
