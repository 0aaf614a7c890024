/*
 * Drives a game chat screen: it loads a game's details and its conversation history in pages, adds
 * the user's turns to the list before the server answers, and keeps the list current by merging
 * server-sent game events. Every change goes through one MutableStateFlow of GameChatUiState, and
 * each network call runs in viewModelScope and writes its outcome back with update. load with
 * refresh = true must come first, because it stores gameId, which the send, retry and choice
 * methods read. A successful refresh, and each successful send, retry or regeneration, restarts
 * the event subscription from a message timestamp. Each new subscription cancels the one held in
 * eventsJob.
 */
package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.model.ConversationItem
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameSseEvent
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.model.RegenerateDesignAreaInput
import com.zalvinia.nexus.game.domain.model.RegenerateDesignInput
import com.zalvinia.nexus.game.domain.model.RegenerateDesignItemInput
import com.zalvinia.nexus.game.domain.usecase.CancelGameUseCase
import com.zalvinia.nexus.game.domain.usecase.CopyGameUseCase
import com.zalvinia.nexus.game.domain.usecase.EditTurnUseCase
import com.zalvinia.nexus.game.domain.usecase.GetConversationsUseCase
import com.zalvinia.nexus.game.domain.usecase.GetGameDetailUseCase
import com.zalvinia.nexus.game.domain.usecase.ObserveGameEventsUseCase
import com.zalvinia.nexus.game.domain.usecase.RegenerateDesignUseCase
import com.zalvinia.nexus.game.domain.usecase.RetryGameUseCase
import com.zalvinia.nexus.game.domain.usecase.StartGenerationUseCase
import com.zalvinia.nexus.game.domain.usecase.SubmitChoiceUseCase
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The plain fields below (gameId, cursor, isLoading, eventsJob) sit next to the UI state. They are
 * written both from public calls and from coroutines launched in viewModelScope, which runs on the
 * main dispatcher.
 */
class GameChatViewModel(
    private val getGameDetail: GetGameDetailUseCase,
    private val getConversations: GetConversationsUseCase,
    private val observeGameEvents: ObserveGameEventsUseCase,
    private val editTurn: EditTurnUseCase,
    private val retryGame: RetryGameUseCase,
    private val cancelGame: CancelGameUseCase,
    internal val submitChoice: SubmitChoiceUseCase,
    private val regenerateDesignUseCase: RegenerateDesignUseCase,
    private val copyGame: CopyGameUseCase,
    private val startGeneration: StartGenerationUseCase,
) : ViewModel() {
    /**
     * This is the single source of screen state. It is internal, so code elsewhere in the module
     * can read or set it directly, while outside callers only see the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(GameChatUiState())
    val uiState: StateFlow<GameChatUiState> = _uiState.asStateFlow()

    /**
     * Stays empty until load(refresh = true) stores an id. Every method that checks isBlank treats
     * the empty value as "no game loaded" and returns without doing anything.
     */
    internal var gameId = ""
    /**
     * Cursor of the next older page, where null asks for the newest page. It is set from
     * page.nextCursor after each successful fetch and reset to null on refresh.
     */
    private var cursor: String? = null
    /**
     * Holds the running event collection. It stays null until the first subscription, and
     * resubscribeIfNeeded relies on that to tell "never subscribed" apart from "stream ended".
     */
    private var eventsJob: Job? = null
    /**
     * Prevents overlapping page fetches. fetch sets it on entry, and its coroutine clears it after
     * either the success or the failure branch.
     */
    private var isLoading = false
    private val pageSize = 20

    /**
     * While a fetch is running, the whole call is ignored, including a forceReadOnly request. With
     * refresh = true, the argument replaces gameId, paging restarts, and game detail loads
     * alongside the first page. With refresh = false, the argument is only checked for blank, and
     * the next older page of the already stored gameId is fetched.
     */
    fun load(gameId: String, refresh: Boolean = true, forceReadOnly: Boolean = false) {
        if (isLoading || gameId.isBlank()) return
        // This only ever turns the flag on; nothing in this class turns it off again.
        if (forceReadOnly && !_uiState.value.forceReadOnly) {
            _uiState.update { it.copy(forceReadOnly = true) }
        }
        if (refresh) {
            this.gameId = gameId
            cursor = null
            loadGameDetail(gameId)
        }
        fetch(refresh)
    }

    /**
     * Pages backwards through history. It stops once the last page reported hasMore = false, or
     * while another fetch is still running.
     */
    fun loadMoreHistory() {
        if (isLoading || !_uiState.value.hasMoreHistory || gameId.isBlank()) return
        fetch(refresh = false)
    }

    /**
     * Needs the game detail to be loaded first, and a second call while a copy is in flight is
     * ignored. A successful copy stays in copiedGame until consumeCopiedGame clears it.
     */
    fun copyCurrentGame() {
        val game = _uiState.value.game ?: run {
            _uiState.update { it.copy(error = "Game data is not ready yet.") }
            return
        }
        if (_uiState.value.isCopying) return
        _uiState.update { it.copy(isCopying = true, copiedGame = null, error = null) }
        viewModelScope.launch {
            when (val result = copyGame(game.id)) {
                is AppResult.Success ->
                    _uiState.update {
                        it.copy(isCopying = false, copiedGame = result.value)
                    }

                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            isCopying = false,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Clears the one-shot copy result, so the same copy is acted on only once.
     */
    fun consumeCopiedGame() {
        _uiState.update { it.copy(copiedGame = null) }
    }

    /**
     * error is a single slot. Each new failure overwrites it, and it stays set until this is
     * called or a later action resets it to null.
     */
    fun consumeError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Only FAILED messages can be retried. The message's own gameId is used first, and the loaded
     * game's id is the fallback. The parent version is the message's currentVersion, or an empty
     * string when it has none.
     */
    fun retryFailedGeneration(message: GameChatMessageUi) {
        val messageId = message.id.trim()
        val targetGameId = message.gameId.orEmpty().trim().ifBlank { gameId }
        if (messageId.isBlank() || targetGameId.isBlank()) {
            _uiState.update { it.copy(error = "Unable to retry this generation.") }
            return
        }
        if (message.gameStatus != GameStatus.FAILED) return
        if (_uiState.value.retryingMessageIds.contains(messageId)) return

        // Adding the id to retryingMessageIds does two jobs. It blocks a second retry of the same
        // message, and it lifts the terminal-state protection in mergeConversationItem, so that
        // new non-terminal updates can replace the FAILED entry.
        _uiState.update {
            it.copy(
                conversationStatus = GameConversationStatus.Interview,
                retryingMessageIds = it.retryingMessageIds + messageId,
                error = null,
            )
        }
        // On success the id stays in retryingMessageIds. It is removed later, either when a merged
        // event for it carries a status other than GENERATING, or by updateMessageGame or
        // updateMessageStatus. The stream restarts one past the newest known timestamp; for
        // example, newest 1700 gives lastTimestamp 1701.
        viewModelScope.launch {
            when (
                val result = retryGame(
                    gameId = targetGameId,
                    parentVersion = message.currentVersion.orEmpty(),
                    messageId = messageId,
                )
            ) {
                is AppResult.Success -> subscribeEvents(maxTimestamp(_uiState.value.messages) + 1L)
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            conversationStatus = GameConversationStatus.Normal,
                            retryingMessageIds = it.retryingMessageIds - messageId,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Cancel applies only to GENERATING or PENDING messages. The version falls back to the loaded
     * game's currentVersion, and if both are blank, an error is reported. retryingMessageIds also
     * serves as the in-flight marker here, so a message cannot be cancelled twice at once or
     * cancelled while it is being retried.
     */
    fun cancelGeneration(message: GameChatMessageUi) {
        val messageId = message.id.trim()
        val targetGameId = message.gameId.orEmpty().trim().ifBlank { gameId }
        val version = message.currentVersion.orEmpty().trim()
            .ifBlank { _uiState.value.game?.currentVersion.orEmpty().trim() }
        if (messageId.isBlank() || targetGameId.isBlank() || version.isBlank()) {
            _uiState.update { it.copy(error = "Unable to cancel this generation.") }
            return
        }
        if (message.gameStatus != GameStatus.GENERATING && message.gameStatus != GameStatus.PENDING) return
        if (_uiState.value.retryingMessageIds.contains(messageId)) return

        _uiState.update {
            it.copy(
                retryingMessageIds = it.retryingMessageIds + messageId,
                error = null,
            )
        }
        viewModelScope.launch {
            when (
                val result = cancelGame(
                    gameId = targetGameId,
                    messageId = messageId,
                    version = version,
                )
            ) {
                is AppResult.Success -> {
                    // The returned game is written onto the message, and updateMessageGame also
                    // drops the id from retryingMessageIds. The event stream is not restarted by a
                    // cancel.
                    updateMessageGame(messageId, result.value)
                    _uiState.update { it.copy(conversationStatus = GameConversationStatus.Normal) }
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            retryingMessageIds = it.retryingMessageIds - messageId,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Walks a multi-question choice one answer at a time, keying answers by question title, so two
     * questions with the same title share one entry. Nothing is sent until the last question is
     * answered. For example, with 3 questions and currentQuestionIndex 2, nextIndex becomes 3,
     * which is >= 3, so the choice is completed and submitted. Earlier answers only move the index
     * forward locally.
     */
    fun submitChoiceAnswer(
        message: GameChatMessageUi,
        question: GameChatChoiceQuestionUi,
        answer: String,
    ) {
        val choice = message.choice ?: return
        if (choice.isSubmitting || choice.isCompleted) return

        val nextAnswers = choice.selectedAnswers + (question.title to answer)
        val nextIndex = choice.currentQuestionIndex + 1
        if (nextIndex >= choice.questions.size) {
            // The choice shows as completed and submitting before the request returns. On failure,
            // the choice captured before this answer is restored, which puts the user back on the
            // last question with the earlier answers kept.
            val completed = choice.copy(
                currentQuestionIndex = choice.questions.size,
                selectedAnswers = nextAnswers,
                summary = makeChoiceSummary(choice.questions, nextAnswers),
                isSubmitting = true,
                isCompleted = true,
            )
            updateMessageChoice(message.id, completed)
            viewModelScope.launch {
                // Each answer is wrapped in a one-element list. The stored gameId is sent, not the
                // message's own gameId.
                when (val result = submitChoice(gameId, answers = nextAnswers.mapValues { listOf(it.value) }, decideForMe = false)) {
                    is AppResult.Success -> updateMessageChoice(message.id, completed.copy(isSubmitting = false))
                    is AppResult.Failure -> {
                        updateMessageChoice(message.id, choice)
                        _uiState.update { it.copy(error = result.error.message) }
                    }
                }
            }
            return
        }

        updateMessageChoice(
            message.id,
            choice.copy(
                currentQuestionIndex = nextIndex,
                selectedAnswers = nextAnswers,
            ),
        )
    }

    /**
     * Skipping ends the whole choice at once: it sends no answers and sets decideForMe = true. It
     * follows the same pattern as the final answer: show as completed, then restore the original
     * choice on failure.
     */
    fun submitChoiceSkip(message: GameChatMessageUi) {
        val choice = message.choice ?: return
        if (choice.isSubmitting || choice.isCompleted) return

        val skipped = choice.copy(
            currentQuestionIndex = choice.questions.size,
            summary = "You chose: Skip for me",
            isSubmitting = true,
            isCompleted = true,
        )
        updateMessageChoice(message.id, skipped)
        viewModelScope.launch {
            when (val result = submitChoice(gameId, answers = emptyMap(), decideForMe = true)) {
                is AppResult.Success -> updateMessageChoice(message.id, skipped.copy(isSubmitting = false))
                is AppResult.Failure -> {
                    updateMessageChoice(message.id, choice)
                    _uiState.update { it.copy(error = result.error.message) }
                }
            }
        }
    }

    /**
     * Builds one regeneration item for each design image that has a non-blank URL, and every item
     * shares the trimmed prompt. The marked area is looked up by the trimmed URL. Each image
     * carries at most one rectangle, and images without a marked area send an empty list. This
     * runs only for a finished design, and only one regeneration per message can run at a time.
     */
    fun regenerateDesign(
        message: GameChatMessageUi,
        prompt: String,
        areasByImageUrl: Map<String, GameChatDesignAreaUi>,
    ) {
        val trimmedPrompt = prompt.trim()
        val design = message.design ?: return
        val targetGameId = message.gameId.orEmpty().trim().ifBlank { gameId }
        val messageId = message.id.trim()
        if (targetGameId.isBlank() || messageId.isBlank() || trimmedPrompt.isBlank()) {
            _uiState.update { it.copy(error = "Add a prompt before regenerating.") }
            return
        }
        if (!design.isFinished || _uiState.value.regeneratingDesignMessageIds.contains(messageId)) return

        val items = design.items.mapNotNull { item ->
            val imageUrl = item.imageUrl?.trim()?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            val area = areasByImageUrl[imageUrl]
            // The area's coordinates are converted to Double exactly as given, with no scaling or
            // bounds check.
            RegenerateDesignItemInput(
                imageUrl = imageUrl,
                areas = area?.let {
                    listOf(
                        RegenerateDesignAreaInput(
                            type = "rect",
                            x = it.x.toDouble(),
                            y = it.y.toDouble(),
                            width = it.width.toDouble(),
                            height = it.height.toDouble(),
                        ),
                    )
                } ?: emptyList(),
                prompt = trimmedPrompt,
            )
        }
        // For example, a design whose images all have blank URLs yields no items, so an error is
        // shown and nothing is sent.
        if (items.isEmpty()) {
            _uiState.update { it.copy(error = "No key screen image is available for regeneration.") }
            return
        }

        _uiState.update {
            it.copy(
                conversationStatus = GameConversationStatus.Interview,
                regeneratingDesignMessageIds = it.regeneratingDesignMessageIds + messageId,
                error = null,
            )
        }
        viewModelScope.launch {
            when (
                val result = regenerateDesignUseCase(
                    gameId = targetGameId,
                    input = RegenerateDesignInput(items = items),
                )
            ) {
                is AppResult.Success -> {
                    // Unlike a retry, the id leaves regeneratingDesignMessageIds as soon as the
                    // request is accepted. conversationStatus stays Interview until an event sets
                    // it back.
                    _uiState.update {
                        it.copy(regeneratingDesignMessageIds = it.regeneratingDesignMessageIds - messageId)
                    }
                    subscribeEvents(maxTimestamp(_uiState.value.messages) + 1L)
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            conversationStatus = GameConversationStatus.Normal,
                            regeneratingDesignMessageIds = it.regeneratingDesignMessageIds - messageId,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Needs a loaded game, non-blank text, and allowsMessageInput. A user bubble with a fresh
     * lowercase UUID is appended at once, and that same id is sent as messageId. If an event later
     * carries this id, mergeConversationItem replaces the bubble in place instead of adding a
     * second one. On failure the bubble stays in the list and the error is shown.
     */
    fun sendText(text: String) {
        val cleanText = text.trim()
        val targetGameId = gameId
        if (cleanText.isBlank() || targetGameId.isBlank() || !_uiState.value.allowsMessageInput) return
        // The baseline is read before the bubble is appended, so the bubble's local clock stamp
        // does not move the subscription start. Unlike retry and regeneration, the stream starts
        // at the baseline itself, not one past it.
        val baseline = maxTimestamp(_uiState.value.messages)
        // The parent version is captured at send time, and a null value is sent as an empty
        // string.
        val parentVersion = currentParentVersion()

        val messageId = UUID.randomUUID().toString().lowercase()
        val optimisticMessage = GameChatMessageUi(
            id = messageId,
            text = cleanText,
            isUser = true,
            timestamp = System.currentTimeMillis(),
        )
        _uiState.update {
            it.copy(
                messages = it.messages + optimisticMessage,
                conversationStatus = GameConversationStatus.Interview,
                error = null,
            )
        }

        viewModelScope.launch {
            // The single block sent is {"type":"text","data":{"content": cleanText}}.
            val blocks = buildJsonObject {
                put("type", "text")
                put("data", buildJsonObject {
                    put("content", cleanText)
                })
            }
            when (
                val result = editTurn(
                    gameId = targetGameId,
                    messageId = messageId,
                    parentVersion = parentVersion.orEmpty(),
                    blocks = listOf(blocks),
                )
            ) {
                is AppResult.Success -> {
                    // Status returns to Normal once the turn is accepted; events from the new
                    // subscription may change it again.
                    _uiState.update { it.copy(conversationStatus = GameConversationStatus.Normal) }
                    subscribeEvents(baseline)
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            conversationStatus = GameConversationStatus.Normal,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Starts generation for the loaded game. On success nothing changes here: status stays
     * Interview until an event moves it, and the event stream is not restarted. On failure, status
     * reverts to Normal and the error is shown.
     */
    fun createPostFromKeyScreens() {
        val targetGameId = gameId
        if (targetGameId.isBlank()) return
        // Switch into the generating state before the request is sent.
        _uiState.update {
            it.copy(conversationStatus = GameConversationStatus.Interview, error = null)
        }
        viewModelScope.launch {
            val result = startGeneration(targetGameId)
            if (result is AppResult.Failure) {
                _uiState.update {
                    it.copy(
                        conversationStatus = GameConversationStatus.Normal,
                        error = result.error.message,
                    )
                }
            }
        }
    }

    /**
     * Follows the same flow as sendText, but the caller's JSON blocks are sent unchanged.
     * previewText only labels the local bubble, falling back to an attachment label when blank.
     */
    fun sendBlocks(blocks: List<JsonElement>, previewText: String) {
        val targetGameId = gameId
        if (blocks.isEmpty() || targetGameId.isBlank() || !_uiState.value.allowsMessageInput) return
        val baseline = maxTimestamp(_uiState.value.messages)
        val parentVersion = currentParentVersion()

        val messageId = UUID.randomUUID().toString().lowercase()
        val optimisticMessage = GameChatMessageUi(
            id = messageId,
            text = previewText.trim().ifBlank { "📎 Attachment" },
            isUser = true,
            timestamp = System.currentTimeMillis(),
        )
        _uiState.update {
            it.copy(
                messages = it.messages + optimisticMessage,
                conversationStatus = GameConversationStatus.Interview,
                error = null,
            )
        }

        viewModelScope.launch {
            when (
                val result = editTurn(
                    gameId = targetGameId,
                    messageId = messageId,
                    parentVersion = parentVersion.orEmpty(),
                    blocks = blocks,
                )
            ) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(conversationStatus = GameConversationStatus.Normal) }
                    subscribeEvents(baseline)
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            conversationStatus = GameConversationStatus.Normal,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Sends one audio block. The url is required, and title both labels the bubble (with "Audio"
     * as the default) and fills the filename field.
     */
    fun sendSound(url: String, assetId: String?, duration: Double?, title: String?) {
        val targetGameId = gameId
        if (url.isBlank() || targetGameId.isBlank() || !_uiState.value.allowsMessageInput) return
        val baseline = maxTimestamp(_uiState.value.messages)
        val parentVersion = currentParentVersion()

        val messageId = UUID.randomUUID().toString().lowercase()
        val optimisticMessage = GameChatMessageUi(
            id = messageId,
            text = "🎵 " + (title?.takeIf { it.isNotBlank() } ?: "Audio"),
            isUser = true,
            timestamp = System.currentTimeMillis(),
        )
        _uiState.update {
            it.copy(
                messages = it.messages + optimisticMessage,
                conversationStatus = GameConversationStatus.Interview,
                error = null,
            )
        }

        viewModelScope.launch {
            val blocks = buildJsonObject {
                put("type", "audio")
                put("data", buildJsonObject {
                    put("url", url)
                    // Optional fields are left out entirely rather than written as JSON null.
                    if (assetId != null) put("id", assetId)
                    if (duration != null) put("duration", duration)
                    if (!title.isNullOrBlank()) put("filename", title)
                })
            }
            when (
                val result = editTurn(
                    gameId = targetGameId,
                    messageId = messageId,
                    parentVersion = parentVersion.orEmpty(),
                    blocks = listOf(blocks),
                )
            ) {
                is AppResult.Success -> {
                    _uiState.update { it.copy(conversationStatus = GameConversationStatus.Normal) }
                    subscribeEvents(baseline)
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            conversationStatus = GameConversationStatus.Normal,
                            error = result.error.message,
                        )
                    }
            }
        }
    }

    /**
     * Runs regardless of isLoading and separately from fetch, so detail and the first page load
     * concurrently. A failure in either one writes to the same error slot, so the later failure
     * wins.
     */
    private fun loadGameDetail(gameId: String) {
        _uiState.update { it.copy(isLoadingGame = true, error = null) }
        viewModelScope.launch {
            when (val result = getGameDetail(gameId)) {
                is AppResult.Success ->
                    _uiState.update { it.copy(game = result.value, isLoadingGame = false) }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(isLoadingGame = false, error = result.error.message)
                    }
            }
        }
    }

    /**
     * Requests a page newest-first (orderAsc = false) from cursor and reverses it, so the list
     * reads oldest to newest. A refresh replaces the list, while a history load puts the page in
     * front of the existing messages.
     */
    private fun fetch(refresh: Boolean) {
        isLoading = true
        _uiState.update {
            it.copy(
                isRefreshing = refresh,
                isLoadingHistory = !refresh,
                error = null,
            )
        }
        viewModelScope.launch {
            when (
                val result = getConversations(
                    gameId = gameId,
                    orderAsc = false,
                    cursor = cursor,
                    limit = pageSize,
                )
            ) {
                is AppResult.Success -> {
                    val page = result.value
                    cursor = page.nextCursor
                    // The index counts from the oldest item of this page, not from the position in
                    // the whole list.
                    val mapped = page.list.asReversed().mapIndexed { index, item ->
                        toChatMessageUi(item, index)
                    }
                    _uiState.update {
                        it.copy(
                            messages = if (refresh) {
                                mapped
                            } else {
                                // Older page first; only the first message per id is kept.
                                val existingIds = HashSet<String>()
                                (mapped + it.messages).filter { m -> existingIds.add(m.id) }
                            },
                            conversationStatus = page.status,
                            isRefreshing = false,
                            isLoadingHistory = false,
                            hasMoreHistory = page.hasMore,
                        )
                    }
                    // Only a refresh starts the event stream, from the newest timestamp on the
                    // first page; loading older history leaves the current stream alone.
                    if (refresh) {
                        subscribeEvents(lastTimestamp = maxTimestamp(mapped))
                    }
                }
                is AppResult.Failure ->
                    _uiState.update {
                        it.copy(
                            isRefreshing = false,
                            isLoadingHistory = false,
                            error = result.error.message,
                        )
                    }
            }
            // Cleared after either branch, so the next load or loadMoreHistory call can run.
            isLoading = false
        }
    }

    /**
     * Cancels any earlier stream before starting a new one. If no game is loaded, the old job is
     * still cancelled and no new stream is started. The use case receives fullSync = true and the
     * given lastTimestamp.
     */
    private fun subscribeEvents(lastTimestamp: Long) {
        eventsJob?.cancel()
        val targetGameId = gameId
        if (targetGameId.isBlank()) return
        eventsJob = viewModelScope.launch {
            observeGameEvents(targetGameId, fullSync = true, lastTimestamp = lastTimestamp)
                .retryWhen { cause, attempt ->
                    val isTransient = cause is java.net.SocketException ||
                        cause is java.net.SocketTimeoutException ||
                        cause is java.nio.channels.ClosedByInterruptException ||
                        cause is java.io.InterruptedIOException ||
                        cause is InterruptedException
                    // Only socket, timeout and interruption errors are retried, at most five times
                    // (attempt 0 through 4). Any other cause goes straight to catch.
                    if (!isTransient || attempt >= 5L) {
                        return@retryWhen false
                    }
                    // The wait doubles from one second and is capped at eight seconds. Attempts 0
                    // to 4 wait 1000, 2000, 4000, 8000 and 8000 ms, because 1000 shl 4 = 16000 is
                    // capped.
                    val backoffMs = minOf(1000L shl attempt.toInt(), 8_000L)
                    kotlinx.coroutines.delay(backoffMs)
                    true
                }
                .catch { error ->
                    if (error is CancellationException) throw error
                    // Transient connection failures end the stream quietly;
                    // anything else is reported to the user.
                    val isTransient = error is java.net.SocketException ||
                        error is java.net.SocketTimeoutException ||
                        error is java.nio.channels.ClosedByInterruptException ||
                        error is java.io.InterruptedIOException ||
                        error is InterruptedException
                    // Cancellation is rethrown above, so cancelling eventsJob is never shown as an
                    // error. Once this runs, the job completes, which is the state
                    // resubscribeIfNeeded looks for.
                    if (!isTransient) {
                        _uiState.update { it.copy(error = "SSE stream error: ${error.message}") }
                    }
                }
                .collect { envelope -> handleGameEvent(envelope.event) }
        }
    }

    // Re-subscribes to game events when the previous subscription is no longer
    // active, starting after the newest known message.
    fun resubscribeIfNeeded() {
        // Does nothing before the first subscription (eventsJob null) or while the stream is still
        // active. Only a finished or cancelled stream is restarted, from one past the newest
        // timestamp.
        viewModelScope.launch {
            val job = eventsJob
            if (job == null || job.isActive || gameId.isBlank()) return@launch
            subscribeEvents(lastTimestamp = maxTimestamp(_uiState.value.messages) + 1L)
        }
    }

    /**
     * Message and Cancelled items are merged by id. ContentReady attaches the game to its message,
     * and Error marks its message FAILED. ContentReady, Error and Done all set conversationStatus
     * back to Normal, while Keepalive and SessionStarted change nothing. The method is internal,
     * so events can be fed in without a stream.
     */
    internal fun handleGameEvent(event: GameSseEvent) {
        when (event) {
            is GameSseEvent.ConversationStatusChanged -> {
                _uiState.update { it.copy(conversationStatus = event.status) }
            }

            is GameSseEvent.Message -> mergeConversationItem(event.item)
            is GameSseEvent.Cancelled -> mergeConversationItem(event.item)
            is GameSseEvent.ContentReady -> {
                // When event.game is null, updateMessageGame returns without changes and
                // state.game keeps its previous value, but status still becomes Normal.
                val updatedGame = event.game
                updateMessageGame(event.messageId, updatedGame)
                _uiState.update {
                    it.copy(game = updatedGame ?: it.game, conversationStatus = GameConversationStatus.Normal)
                }
            }

            is GameSseEvent.Error -> {
                // A null or blank messageId skips the message update. When the event carries no
                // message, a fixed error text is used instead.
                updateMessageStatus(event.messageId, GameStatus.FAILED)
                _uiState.update {
                    it.copy(
                        conversationStatus = GameConversationStatus.Normal,
                        error = event.message
                            ?: "Game event stream returned an error.",
                    )
                }
            }

            is GameSseEvent.Done ->
                _uiState.update { it.copy(conversationStatus = GameConversationStatus.Normal) }
            GameSseEvent.Keepalive,
            is GameSseEvent.SessionStarted -> Unit
        }
    }

    /**
     * These four statuses count as terminal. GENERATING, PENDING and null do not.
     */
    private fun isFinalStatus(status: GameStatus?): Boolean =
        status == GameStatus.COMPLETED || status == GameStatus.PUBLISHED ||
            status == GameStatus.FAILED || status == GameStatus.CANCELLED

    // A message in a terminal state is protected from updates unless its id
    // is among the messages currently being retried.
    private fun shouldProtectFinalMessage(existing: GameChatMessageUi, retryingIds: Set<String>): Boolean {
        val isTerminal = isFinalStatus(existing.gameStatus)
        val isRetrying = retryingIds.contains(existing.id)
        return isTerminal && !isRetrying
    }

    /**
     * Converts the item, then replaces the entry with the same id, or appends it if none matches.
     * For example, an existing COMPLETED message that is not being retried ignores an incoming
     * GENERATING update, but an incoming FAILED update still overwrites it because that status is
     * terminal too. The retry flag is kept only while the incoming status is GENERATING; any other
     * status, including PENDING or null, clears it.
     */
    private fun mergeConversationItem(item: ConversationItem) {
        _uiState.update { state ->
            val incoming = toChatMessageUi(item, state.messages.size)
            val idx = state.messages.indexOfFirst { it.id == incoming.id }
            if (idx >= 0 &&
                shouldProtectFinalMessage(state.messages[idx], state.retryingMessageIds) &&
                !isFinalStatus(incoming.gameStatus)
            ) {
                return@update state
            }
            val updated = if (idx >= 0) {
                state.messages.toMutableList().also { it[idx] = incoming }
            } else {
                state.messages + incoming
            }
            state.copy(
                messages = updated,
                retryingMessageIds = when (incoming.gameStatus) {
                    GameStatus.GENERATING -> state.retryingMessageIds
                    else -> state.retryingMessageIds - incoming.id
                },
            )
        }
    }

    /**
     * Copies the game's fields onto the message with the given id. Unlike mergeConversationItem, a
     * protected terminal message is left unchanged even when the incoming game is terminal too. If
     * no message has the id, a new non-user message is appended, stamped with the local clock and
     * titled by the game or "Game is ready". A null or blank id, or a null game, changes nothing.
     */
    private fun updateMessageGame(conversationId: String?, game: Game?) {
        val idToMatch = conversationId?.takeIf { it.isNotBlank() } ?: return
        val incomingGame = game ?: return
        _uiState.update { state ->
            val idx = state.messages.indexOfFirst { it.id == idToMatch }
            if (idx >= 0 && shouldProtectFinalMessage(state.messages[idx], state.retryingMessageIds)) {
                return@update state
            }
            val updatedMessages = if (idx >= 0) {
                val existing = state.messages[idx]
                // A blank game title keeps the message's existing text.
                val resolvedText = incomingGame.title?.takeIf { it.isNotBlank() } ?: existing.text
                state.messages.toMutableList().also {
                    it[idx] = existing.copy(
                        text = resolvedText,
                        gameId = incomingGame.id,
                        gameStatus = incomingGame.status,
                        currentVersion = incomingGame.currentVersion,
                        gameTitle = incomingGame.title,
                        gameCoverUrl = incomingGame.coverUrl,
                        gameHtmlUrl = incomingGame.htmlUrl,
                    )
                }
            } else {
                val title = incomingGame.title?.takeIf { it.isNotBlank() } ?: "Game is ready"
                state.messages + GameChatMessageUi(
                    id = idToMatch,
                    text = title,
                    isUser = false,
                    timestamp = System.currentTimeMillis(),
                    gameId = incomingGame.id,
                    gameStatus = incomingGame.status,
                    currentVersion = incomingGame.currentVersion,
                    gameTitle = incomingGame.title,
                    gameCoverUrl = incomingGame.coverUrl,
                    gameHtmlUrl = incomingGame.htmlUrl,
                )
            }
            // The retry flag for the id is cleared even when no message matched.
            state.copy(
                messages = updatedMessages,
                retryingMessageIds = state.retryingMessageIds - idToMatch,
            )
        }
    }

    /**
     * Sets the status on the matching message unless it is protected. The retry flag is cleared in
     * either case.
     */
    private fun updateMessageStatus(conversationId: String?, status: GameStatus) {
        val idToMatch = conversationId?.takeIf { it.isNotBlank() } ?: return
        _uiState.update { state ->
            state.copy(
                messages = state.messages.map { msg ->
                    if (msg.id != idToMatch) return@map msg
                    if (shouldProtectFinalMessage(msg, state.retryingMessageIds)) msg else msg.copy(gameStatus = status)
                },
                retryingMessageIds = state.retryingMessageIds - idToMatch,
            )
        }
    }

    /**
     * Replaces the choice on every message with this id, without any terminal-state check. Callers
     * pass whole choice snapshots, so the last call wins.
     */
    internal fun updateMessageChoice(
        conversationId: String,
        choice: GameChatChoiceUi,
    ) {
        _uiState.update { state ->
            state.copy(
                messages = state.messages.map { message ->
                    if (message.id == conversationId) message.copy(choice = choice) else message
                },
            )
        }
    }

    /**
     * The summary follows question order, not answer order, and drops missing or blank answers.
     * For example, answers "Red" and "Fast" give "You chose: Red · Fast". With no non-blank
     * answers, it returns the same wording that submitChoiceSkip uses.
     */
    private fun makeChoiceSummary(
        questions: List<GameChatChoiceQuestionUi>,
        selectedAnswers: Map<String, String>,
    ): String {
        val answers = questions
            .mapNotNull { selectedAnswers[it.title] }
            .filter { it.isNotBlank() }
        return if (answers.isEmpty()) {
            "You chose: Skip for me"
        } else {
            "You chose: " + answers.joinToString(" · ")
        }
    }

    /**
     * Conversion happens in the rawJson extension, and the index is passed through unchanged.
     */
    private fun toChatMessageUi(item: ConversationItem, index: Int): GameChatMessageUi =
        item.rawJson.toGameChatMessageUi(index)

    /**
     * Messages without a timestamp are ignored. An empty list gives 0, so a fresh chat subscribes
     * from 0, or from 1 where callers add one.
     */
    private fun maxTimestamp(messages: List<GameChatMessageUi>): Long =
        messages.mapNotNull { it.timestamp }.maxOrNull() ?: 0L

    // Prefers the newest message that carries a version, falling back to the
    // game's own version.
    private fun currentParentVersion(): String? {
        // Returns null when neither a message nor the game has a version, and the send methods
        // then pass an empty string.
        val state = _uiState.value
        return state.messages.lastOrNull { !it.currentVersion.isNullOrBlank() }?.currentVersion
            ?: state.game?.currentVersion
    }

    /**
     * Stops the event stream when the view model is discarded, before the base class clears its
     * resources.
     */
    override fun onCleared() {
        eventsJob?.cancel()
        super.onCleared()
    }
}
