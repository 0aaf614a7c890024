/*
 * Feeds hand-written event-stream frames into a chat view model and checks the state they leave.
 * The on helper wraps a payload in a code, message and data envelope unless told not to, parses it
 * with toGameSseEnvelope and hands the event to handleGameEvent. Most tests need no network; those
 * that load games or submit answers sign up first and reach the test backend. Asset stream parsing
 * is checked directly on toAssetGenEvent. The message helper looks up one message by id and fails
 * if it is absent or duplicated.
 */
package com.zalvinia.nexus.game

import com.zalvinia.nexus.AppRuntimeGraph
import com.zalvinia.nexus.core.network.SseEventData
import com.zalvinia.nexus.game.data.api.toAssetGenEvent
import com.zalvinia.nexus.game.data.api.toGameSseEnvelope
import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameSseEvent
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.game.presentation.GameChatViewModel
import com.zalvinia.nexus.signUpNewUser
import com.zalvinia.nexus.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the generation chat and asset jobs rest on: event order, merge by id, input lock, choice and design state. */
@RunWith(RobolectricTestRunner::class)
class GameChatRulesTest {

    @Test
    fun terminalGenerationIsNotUndoneByLateEvents() {
        val chat = AppRuntimeGraph.createGameChatViewModel()
        // A generating message is followed by content_ready for the same id. The game detail's
        // title becomes the message text, and its numeric current_version 2 becomes "2".
        chat.on("message", """{"message_id":"g1","role":"assistant","generation":{"title":"Building"},"game":{"id":"gx","status":"generating","current_version":"1"}}""")
        chat.on("content_ready", """{"message_id":"g1","game_id":"gx","game_detail":{"id":"gx","status":"completed","title":"Frog Hop","html_url":"http://h/gx.html","current_version":2}}""")
        val ready = chat.message("g1")
        assertEquals(GameStatus.COMPLETED, ready.gameStatus)
        assertEquals("Frog Hop", ready.text)
        assertEquals("2", ready.currentVersion)
        assertEquals("http://h/gx.html", chat.uiState.value.game?.htmlUrl)

        // A late progress item and a late error leave the finished generation as it is.
        chat.on("message", """{"message_id":"g1","role":"assistant","generation":{"title":"Building"},"game":{"id":"gx","status":"generating"}}""")
        chat.on("error", """{"message":"stale failure","message_id":"g1"}""")
        // The whole message is unchanged, yet the late error is still recorded in the chat's
        // error.
        assertEquals(ready, chat.message("g1"))
        assertEquals("stale failure", chat.uiState.value.error)

        // A terminal item may replace a terminal one: the cancel of the same generation wins.
        chat.on("game_cancelled", """{"message_id":"g1","role":"assistant","generation":{"title":"Stopped"},"game":{"id":"gx","status":"cancelled"}}""")
        // The cancel replaced the message in place: there is still one message.
        assertEquals(GameStatus.CANCELLED, chat.message("g1").gameStatus)
        assertEquals(1, chat.uiState.value.messages.size)
    }

    @Test
    fun itemsMergeByIdInPlaceAndUnknownOnesAppend() {
        val chat = AppRuntimeGraph.createGameChatViewModel()
        // u1 is keyed by message_id and a1 by id; both count as the message key. Resending u1 with
        // new content replaces it in place, ahead of a1.
        chat.on("message", """{"message_id":"u1","is_user":true,"ts":10,"blocks":[{"type":"text","data":{"content":"hi"}}]}""")
        chat.on("message", """{"id":"a1","role":"assistant","ts":11,"message_type":"thinking","thinking":{"title":"Thinking...","content":"a plan"}}""")
        chat.on("message", """{"message_id":"u1","is_user":true,"ts":10,"blocks":[{"type":"text","data":{"content":"hello"}}]}""")
        // content_ready for an item never seen adds it, titled after the game.
        chat.on("content_ready", """{"message_id":"g9","game_id":"gx","game_detail":{"id":"gx","status":"completed","title":"Ready game"}}""")

        val messages = chat.uiState.value.messages
        // The order is first arrival, not the latest update, and g9 is appended last.
        assertEquals(listOf("u1", "a1", "g9"), messages.map { it.id })
        assertEquals("hello", messages[0].text)
        assertTrue(messages[0].isUser)
        assertTrue(messages[1].isThinking && !messages[1].isUser)
        assertEquals("Ready game", messages[2].text)
    }

    @Test
    fun conversationStatusLocksInputAndPublishedGamesAreReadOnly() {
        signUpNewUser()
        val chat = AppRuntimeGraph.createGameChatViewModel()
        // A fresh view model allows input before any event.
        assertTrue(chat.uiState.value.allowsMessageInput)
        // The bare form of the status is taken too.
        chat.on("conversation_status", """{"status":"interview"}""", wrapped = false)
        assertEquals(GameConversationStatus.Interview, chat.uiState.value.conversationStatus)
        assertFalse(chat.uiState.value.allowsMessageInput)
        // Keepalives, empty payloads and unknown events change nothing.
        assertEquals(GameSseEvent.Keepalive, SseEventData("keepalive", null).toGameSseEnvelope()?.event)
        assertNull(SseEventData("done", """{"code":1005,"data":null}""").toGameSseEnvelope())
        assertNull(SseEventData("surprise", """{"code":1,"data":{}}""").toGameSseEnvelope())
        // A done event with an empty object reopens input after the interview lock.
        chat.on("done", "{}")
        assertTrue(chat.uiState.value.allowsMessageInput)

        // A published game opens read-only: no turn is sent.
        chat.load("g-cat-jump")
        waitUntil(message = "published game loaded") { chat.uiState.value.let { it.game != null && !it.isRefreshing } }
        assertTrue(chat.uiState.value.isReadOnly)
        val before = chat.uiState.value.messages
        chat.sendText("Change it")
        assertEquals(before, chat.uiState.value.messages)
    }

    @Test
    fun choiceStepsLocallyAndARefusedSubmitRestoresIt() {
        signUpNewUser()
        val chat = AppRuntimeGraph.createGameChatViewModel()
        // Someone else's game: the server refuses the answers.
        chat.load("g-cat-jump")
        waitUntil(message = "game loaded") { chat.uiState.value.let { it.game != null && !it.isRefreshing } }
        // The second option of the first question has no value; the chat uses its label "Blue" as
        // the value.
        chat.on("message", """{"message_id":"c1","role":"assistant","choice":{"phase":"asking","title":"Two questions","questions":[
            {"question":"Colour?","options":[{"label":"Red","value":"red"},{"label":"Blue"}]},
            {"question":"Speed?","options":[{"label":"Slow","value":"slow"}]}]}}""")
        // A choice still thinking has no questions yet; one that is not thinking needs them.
        chat.on("message", """{"message_id":"c2","role":"assistant","choice":{"phase":"thinking"}}""")
        chat.on("message", """{"message_id":"c3","role":"assistant","choice":{"phase":"asking","title":"Nothing to ask"}}""")
        // A thinking choice is kept with isThinking. An asking choice without questions is
        // dropped, leaving choice null.
        assertTrue(chat.message("c2").choice!!.isThinking)
        assertNull(chat.message("c3").choice)

        val open = chat.message("c1")
        val (colour, speed) = open.choice!!.questions
        assertEquals("Blue", colour.options[1].value)
        // A non-final answer only steps the index locally: nothing is submitting and nothing is
        // completed.
        chat.submitChoiceAnswer(open, colour, "red")
        val stepped = chat.message("c1").choice!!
        assertEquals(1, stepped.currentQuestionIndex)
        assertFalse(stepped.isSubmitting || stepped.isCompleted)

        // The last answer builds the summary from the chosen values joined by " · " and marks the
        // choice as submitting. Once the server refuses, the choice returns exactly to the state
        // after the first answer.
        chat.submitChoiceAnswer(chat.message("c1"), speed, "slow")
        assertEquals("You chose: red · slow", chat.message("c1").choice!!.summary)
        assertTrue(chat.message("c1").choice!!.isSubmitting)
        waitUntil(message = "refused answers") { chat.uiState.value.error != null }
        assertEquals(stepped, chat.message("c1").choice)
    }

    @Test
    fun designRegenerationNeedsAFinishedDesignAPromptAndAnImage() {
        val chat = AppRuntimeGraph.createGameChatViewModel()
        val area = mapOf("http://h/a.png" to GameChatDesignAreaUi(0f, 0f, 0.5f, 0.5f))
        // A design still in the thinking phase gets the title "Drawing...". Regenerating it is
        // ignored silently: no id is marked and no error is set.
        chat.on("message", """{"message_id":"d1","game_id":"gx","design":{"phase":"thinking"}}""")
        assertEquals("Drawing...", chat.message("d1").design!!.title)
        chat.regenerateDesign(chat.message("d1"), "redder", area)
        assertTrue(chat.uiState.value.regeneratingDesignMessageIds.isEmpty())
        assertNull(chat.uiState.value.error)

        // Finished, but its areas carry no image: areas stand in only when there are no designs.
        chat.on("message", """{"message_id":"d1","game_id":"gx","design":{"phase":"finish",
            "areas":[{"id":"top_bar"},{"title":"Hero"}]}}""")
        // With no designs, areas become the items. The id top_bar is shown as "top bar", while a
        // given title is kept as is.
        assertEquals(listOf("top bar", "Hero"), chat.message("d1").design!!.items.map { it.title })
        // A blank prompt is rejected first. Only with a real prompt does the missing image produce
        // its own error.
        chat.regenerateDesign(chat.message("d1"), "   ", area)
        assertEquals("Add a prompt before regenerating.", chat.uiState.value.error)
        chat.consumeError()
        chat.regenerateDesign(chat.message("d1"), "redder", area)
        assertEquals("No key screen image is available for regeneration.", chat.uiState.value.error)
        // The refused regenerations leave the conversation in Normal.
        assertEquals(GameConversationStatus.Normal, chat.uiState.value.conversationStatus)
    }

    @Test
    fun retryAndCancelApplyOnlyToFailedAndRunningGenerations() {
        val chat = AppRuntimeGraph.createGameChatViewModel()
        chat.on("message", """{"message_id":"g1","game":{"id":"gx","status":"completed","current_version":"1"},"generation":{"title":"Done"}}""")
        chat.on("message", """{"message_id":"g2","game":{"id":"gx","status":"generating"},"generation":{"title":"Building"}}""")
        // g1 is already completed, so both retry and cancel do nothing.
        chat.retryFailedGeneration(chat.message("g1"))
        chat.cancelGeneration(chat.message("g1"))
        assertTrue(chat.uiState.value.retryingMessageIds.isEmpty())
        // Cancelling needs a version, from the item or the game.
        chat.cancelGeneration(chat.message("g2"))
        assertEquals("Unable to cancel this generation.", chat.uiState.value.error)
        assertTrue(chat.uiState.value.retryingMessageIds.isEmpty())
    }

    @Test
    fun assetStreamEventsReadBareOrWrappedPayloads() {
        // The content_ready frame arrives inside a code 200 envelope. Asset x1 has only an id and
        // is dropped, so two assets remain.
        val ready = SseEventData(
            "message",
            """{"code":200,"data":{"event":"content_ready","assets":[
                {"asset_id":"v1","asset_url":"http://h/v.mp4","asset_type":"ai_video","ai_video_meta":{"thumbnail_url":"http://h/v.png","duration":"4.8"}},
                {"asset_id":"i1","asset_url":"http://h/i.png","mime_type":"image/png","ai_image_meta":{"sub_type":"ai_image_cutout"}},
                {"asset_id":"x1"}]}}""",
        ).toAssetGenEvent() as AssetGenEvent.ContentReady
        assertEquals(listOf("v1", "i1"), ready.assets.map { it.assetId })
        assertTrue(ready.assets[0].isVideo)
        // The duration "4.8" is read as the whole number 4. Video is told by asset_type ai_video.
        assertEquals(4, ready.assets[0].duration)
        assertEquals("http://h/v.png", ready.assets[0].thumbnailUrl)
        assertEquals("ai_image_cutout", ready.assets[1].subType)
        assertFalse(ready.assets[1].isVideo)
        // Bare payloads parse too: an error's message becomes Error, and task_submitted's asset_id
        // becomes TaskCreated. A progress frame gives null.
        assertEquals(AssetGenEvent.Error("quota"), SseEventData("error", """{"message":"quota"}""").toAssetGenEvent())
        assertEquals(AssetGenEvent.TaskCreated("t1"), SseEventData("task_submitted", """{"asset_id":"t1"}""").toAssetGenEvent())
        assertNull(SseEventData("progress", """{"percent":10}""").toAssetGenEvent())
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Feeds one event-stream frame to the chat the way its stream does. */
    private fun GameChatViewModel.on(event: String, payload: String, wrapped: Boolean = true) {
        // Unless wrapped is false, the payload is nested under data in a code 1001 envelope. The
        // non-null assertion fails the test when a frame does not parse.
        val data = if (wrapped) """{"code":1001,"message":"ok","data":$payload}""" else payload
        handleGameEvent(SseEventData(event, data).toGameSseEnvelope()!!.event)
    }

    private fun GameChatViewModel.message(id: String) = uiState.value.messages.single { it.id == id }
}
