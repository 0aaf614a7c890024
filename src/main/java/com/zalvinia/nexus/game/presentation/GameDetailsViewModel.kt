/*
 * Holds the state of one game's detail screen in a StateFlow, fills it from use case results and
 * keeps it in step with like and comment-count events from AppEventBus. Each action sets a busy
 * flag in the state, launches a coroutine in viewModelScope, then writes back either the returned
 * data or the error message. Likes are optimistic: setLike writes the expected values at once,
 * records the id in pendingLikeGameIds, and reconciles or rolls back when the request ends. While
 * an id is pending, bus like events are ignored and load keeps the shown game unchanged.
 * publishCompleted and draftSaved are one-shot signals that the screen clears through the consume
 * methods.
 */
package com.zalvinia.nexus.game.presentation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.game.domain.usecase.GetGameDetailUseCase
import com.zalvinia.nexus.game.domain.usecase.LikeGameUseCase
import com.zalvinia.nexus.game.domain.usecase.PublishGameUseCase
import com.zalvinia.nexus.game.domain.usecase.SaveDraftUseCase
import com.zalvinia.nexus.game.domain.usecase.UpdateGameTitleUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameDetailsViewModel(
    private val getGameDetail: GetGameDetailUseCase,
    private val likeGame: LikeGameUseCase,
    private val publishGame: PublishGameUseCase,
    private val updateGameTitle: UpdateGameTitleUseCase,
    private val saveDraftUseCase: SaveDraftUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(GameDetailsUiState())
    /**
     * Read-only view for the UI; all writes go through _uiState.update so each change is applied
     * atomically against the latest state.
     */
    val uiState: StateFlow<GameDetailsUiState> = _uiState.asStateFlow()

    // Games with a like request in flight; external like events and reloads must not override them.
    private val pendingLikeGameIds = mutableSetOf<String>()

    init {
        viewModelScope.launch {
            // A pending local like request wins over bus events, so an event echoing an older
            // value cannot undo the optimistic change before the request ends.
            AppEventBus.likeEvents.collect { event ->
                if (pendingLikeGameIds.contains(event.gameId)) return@collect
                _uiState.update { current ->
                    val currentGame = current.game
                    // Also covers the case where no game is loaded yet: a null game never matches,
                    // so the state is returned unchanged.
                    if (currentGame?.id != event.gameId) return@update current
                    current.copy(game = currentGame.copy(isLiked = event.isLiked, likesCount = event.likesCount))
                }
            }
        }
        viewModelScope.launch {
            // Comment counts are applied even while a like is pending, since they touch a
            // different field.
            AppEventBus.commentCountEvents.collect { event ->
                _uiState.update { current ->
                    val currentGame = current.game
                    if (currentGame?.id != event.gameId) return@update current
                    current.copy(game = currentGame.copy(commentsCount = event.commentsCount))
                }
            }
        }
    }

    fun load(gameId: String) {
        // A second load while one is running is dropped, even for a different gameId.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = getGameDetail(gameId)) {
                is AppResult.Success -> {
                    Log.i("FeedLikeTrace", "details load success gameId=$gameId responseLiked=${result.value.isLiked} responseCount=${result.value.likesCount} pending=${pendingLikeGameIds.contains(gameId)}")
                    _uiState.update {
                        // With a like in flight, the fetched game is discarded and only the
                        // loading flag is cleared, so the optimistic like state stays on screen.
                        if (pendingLikeGameIds.contains(gameId)) {
                            it.copy(isLoading = false)
                        } else it.copy(game = result.value, isLoading = false)
                    }
                }
                is AppResult.Failure -> _uiState.update {
                    it.copy(isLoading = false, error = result.error.message)
                }
            }
        }
    }

    fun setLike(gameId: String, isLike: Boolean) {
        val currentGame = _uiState.value.game
        Log.i("FeedLikeTrace", "details setLike enter gameId=$gameId target=$isLike currentLiked=${currentGame?.isLiked} currentCount=${currentGame?.likesCount} pending=${pendingLikeGameIds.contains(gameId)}")
        // Repeating the current like state, or tapping again while a request for this id is
        // pending, does nothing. With no game loaded, null never equals isLike, so the call goes
        // ahead with a base count of 0.
        if ((currentGame?.isLiked == isLike) || pendingLikeGameIds.contains(gameId)) return
        val previousCount = currentGame?.likesCount ?: 0
        // For example, liking with 5 likes gives 6, while unliking with 0 likes stays at 0 rather
        // than going to -1.
        val optimisticCount = if (isLike) previousCount + 1 else (previousCount - 1).coerceAtLeast(0)
        // Marked before the state change and the launch, so bus events and loads that arrive in
        // the meantime are already blocked.
        pendingLikeGameIds.add(gameId)
        _uiState.update { current ->
            val game = current.game
            // The id check keeps the change off a different game that may have been loaded since.
            val updatedGame = if (game?.id == gameId) game.copy(isLiked = isLike, likesCount = optimisticCount) else current.game
            current.copy(game = updatedGame, error = null)
        }
        viewModelScope.launch {
            when (val result = likeGame(gameId, isLike)) {
                is AppResult.Success -> {
                    Log.i("FeedLikeTrace", "details success requestGameId=$gameId target=$isLike responseGameId=${result.value.gameId} responseLiked=${result.value.isLiked} responseCount=${result.value.likesCount}")
                    // The server count is trusted only when the server's isLiked agrees with the
                    // target. Otherwise the optimistic count stays, and isLiked is set to the
                    // target either way.
                    val finalLikesCount = if (result.value.isLiked == isLike) {
                        result.value.likesCount
                    } else {
                        optimisticCount
                    }
                    _uiState.update { current ->
                        val game = current.game
                        val updatedGame = if (game?.id == gameId) game.copy(isLiked = isLike, likesCount = finalLikesCount) else current.game
                        current.copy(game = updatedGame)
                    }
                }
                is AppResult.Failure -> {
                    Log.i("FeedLikeTrace", "details failure gameId=$gameId target=$isLike error=${result.error.message}")
                    // Roll back the optimistic update
                    _uiState.update { current ->
                        val game = current.game
                        // Restores the opposite of the target and the count captured before the
                        // optimistic change, and surfaces the error message.
                        current.copy(
                            game = if (game?.id == gameId) game.copy(isLiked = !isLike, likesCount = previousCount) else current.game,
                            error = result.error.message
                        )
                    }
                }
            }
            // Runs after both outcomes, so later like taps, events and loads for this id are
            // accepted again.
            pendingLikeGameIds.remove(gameId)
            Log.i("FeedLikeTrace", "details finish gameId=$gameId target=$isLike")
        }
    }

    fun publish(gameId: String, title: String, version: Int) {
        val normalizedTitle = title.trim()
        // Shares the isPublishing flag with updateTitle, so only one of the two can run at a time.
        // The title is trimmed, and a blank id or title is ignored.
        if (gameId.isBlank() || normalizedTitle.isBlank() || _uiState.value.isPublishing) return
        _uiState.update { it.copy(isPublishing = true, publishCompleted = false, titleUpdateCompleted = false, error = null) }
        viewModelScope.launch {
            // On success the returned game replaces the shown one, and publishCompleted tells the
            // screen to act once.
            when (val result = publishGame(gameId, version, normalizedTitle)) {
                is AppResult.Success -> _uiState.update { it.copy(game = result.value, isPublishing = false, publishCompleted = true) }
                is AppResult.Failure -> _uiState.update { it.copy(isPublishing = false, error = result.error.message) }
            }
        }
    }

    fun updateTitle(gameId: String, title: String) {
        val normalizedTitle = title.trim()
        if (gameId.isBlank() || normalizedTitle.isBlank() || _uiState.value.isPublishing) return
        _uiState.update { it.copy(isPublishing = true, publishCompleted = false, titleUpdateCompleted = false, error = null) }
        viewModelScope.launch {
            // On success only the title of the current game is replaced locally, because this use
            // case's result is not used.
            when (val result = updateGameTitle(gameId, normalizedTitle)) {
                is AppResult.Success -> _uiState.update { current -> current.copy(game = current.game?.copy(title = normalizedTitle), isPublishing = false, titleUpdateCompleted = true) }
                is AppResult.Failure -> _uiState.update { it.copy(isPublishing = false, error = result.error.message) }
            }
        }
    }

    fun saveDraft(gameId: String) {
        // Guarded by its own flag, so a draft save can overlap a publish or title update.
        if (gameId.isBlank() || _uiState.value.isSavingDraft) return
        _uiState.update { it.copy(isSavingDraft = true, draftSaved = false, error = null) }
        viewModelScope.launch {
            when (val result = saveDraftUseCase(gameId)) {
                is AppResult.Success -> _uiState.update {
                    it.copy(game = result.value, isSavingDraft = false, draftSaved = true)
                }
                is AppResult.Failure -> _uiState.update { it.copy(isSavingDraft = false, error = result.error.message) }
            }
        }
    }

    /**
     * publishCompleted is a one-shot signal; the UI resets it after acting so the action does not run
     * again on recollection.
     */
    fun consumePublishCompletion() {
        _uiState.update { it.copy(publishCompleted = false) }
    }

    fun consumeDraftSaved() {
        // Clears the one-shot draftSaved signal after the UI has reacted, so it is not handled
        // again on recollection.
        _uiState.update { it.copy(draftSaved = false) }
    }
}
