/*
 * Holds the home screen's state and applies feed likes, follows and stats reports on top of a
 * screen controller. Home shell changes such as tabs, authentication and badges go into `_uiState`
 * and are pushed through `syncHomeStateToScreen`. Feed changes go through the controller's
 * `applyFeedState`, and the controller's `state` is then copied into `_screenState`, which is the
 * flow the screen observes. When a controller is present, `init` subscribes to app-wide buses so
 * that likes, comment counts, follows, unread totals and newly published feeds made elsewhere show
 * up here. Stats reports are deduplicated per key by reported and pending sets, which are reset
 * when the feed is refreshed or its session changes.
 */
package com.zalvinia.nexus.home.presentation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.feed.domain.model.FeedGestureType
import com.zalvinia.nexus.feed.domain.model.FeedItemType
import com.zalvinia.nexus.feed.domain.model.FeedStatsEventType
import com.zalvinia.nexus.feed.domain.model.FeedStatsRequest
import com.zalvinia.nexus.feed.domain.usecase.LikeFeedUseCase
import com.zalvinia.nexus.feed.domain.usecase.ReportFeedStatsUseCase
import com.zalvinia.nexus.feed.presentation.FeedColdStartCache
import com.zalvinia.nexus.feed.presentation.FeedHomeDataLoader
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.feed.presentation.FeedPublishedBus
import com.zalvinia.nexus.feed.presentation.applyCommentCountChange
import com.zalvinia.nexus.feed.presentation.applyFollowChange
import com.zalvinia.nexus.feed.presentation.applyLikeChange
import com.zalvinia.nexus.feed.presentation.interactionStatsKey
import com.zalvinia.nexus.home.domain.SwitchTabEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every dependency is nullable. Without a controller, the feed actions, bus subscriptions and
 * stats requests all return early, and only the home shell state changes.
 */
class HomeViewModel(
    private val screenController: HomeScreenStateController? = null,
    private val likeFeed: LikeFeedUseCase? = null,
    private val followUser: com.zalvinia.nexus.users.domain.usecase.FollowUserUseCase? = null,
    private val reportFeedStats: ReportFeedStatsUseCase? = null,
) : ViewModel() {

    /**
     * Builds the `HomeScreenStateController` from the loader and the optional cold-start cache, so
     * callers only supply data sources.
     */
    constructor(
        feedHomeDataLoader: FeedHomeDataLoader,
        likeFeed: LikeFeedUseCase,
        followUser: com.zalvinia.nexus.users.domain.usecase.FollowUserUseCase,
        reportFeedStats: ReportFeedStatsUseCase? = null,
        coldStartCache: FeedColdStartCache? = null,
    ) : this(
        screenController = HomeScreenStateController(
            feedLoader = feedHomeDataLoader,
            coldStartCache = coldStartCache,
        ),
        likeFeed = likeFeed,
        followUser = followUser,
        reportFeedStats = reportFeedStats,
    )

    /**
     * Shell state is changed only through `HomeUiState`'s own transition methods inside `update`,
     * and each change is followed by `syncHomeStateToScreen`.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Starts from the controller's current state, so the first read already matches what the
     * controller holds. Without a controller it is built from a default `HomeUiState`.
     */
    private val _screenState = MutableStateFlow(
        screenController?.state ?: HomeScreenUiState.from(HomeUiState())
    )
    val screenState: StateFlow<HomeScreenUiState> = _screenState.asStateFlow()
    /**
     * Game ids with a like request in flight, plus a short guard window after it ends. The set
     * both rejects a second tap and drops bus echoes for that id.
     */
    private val pendingLikeGameIds = mutableSetOf<String>()
    /**
     * A key is added here only when the server accepts the report. A failed or rejected report
     * leaves the key out, so it can be sent again later.
     */
    private val reportedImpressionKeys = mutableSetOf<String>()
    /**
     * Holds keys whose request is running. A key found in either the reported or the pending set
     * blocks a new report for it.
     */
    private val pendingImpressionKeys = mutableSetOf<String>()
    private val reportedInteractionKeys = mutableSetOf<String>()
    private val pendingInteractionKeys = mutableSetOf<String>()

    /**
     * The subscriptions exist only with a controller, and they run until `viewModelScope` is
     * cancelled.
     */
    init {
        if (screenController != null) {
            viewModelScope.launch {
                AppEventBus.likeEvents.collect { event ->
                    Log.i(
                        LIKE_TRACE_TAG,
                        "event " +
                            "gameId=${event.gameId} " +
                            "liked=${event.isLiked} " +
                            "count=${event.likesCount} " +
                            "pending=${pendingLikeGameIds.contains(event.gameId)}",
                    )
                    // A like request from this screen is still in flight; its own result wins.
                    if (event.gameId in pendingLikeGameIds) {
                        return@collect
                    }
                    // `applyLikeChange` updates whichever feed entry carries this game id, using
                    // the count from the event rather than recounting.
                    screenController.applyFeedState(
                        screenController.state.feed.applyLikeChange(
                            gameId = event.gameId,
                            isLiked = event.isLiked,
                            likesCount = event.likesCount,
                        ),
                    )
                    // The controller's state is not observed directly, so every feed change must
                    // be copied here or the screen never sees it.
                    _screenState.value = screenController.state
                }
            }

            viewModelScope.launch {
                AppEventBus.commentCountEvents.collect { event ->
                    screenController.applyFeedState(
                        screenController.state.feed.applyCommentCountChange(
                            gameId = event.gameId,
                            commentsCount = event.commentsCount,
                        ),
                    )
                    _screenState.value = screenController.state
                }
            }

            viewModelScope.launch {
                AppEventBus.followEvents.collect { event ->
                    screenController.applyFeedState(
                        screenController.state.feed.applyFollowChange(
                            userId = event.userId,
                            isFollowing = event.isFollowing,
                        ),
                    )
                    _screenState.value = screenController.state
                }
            }

            viewModelScope.launch {
                // The unread total takes the same path as a manual badge refresh, so both end in
                // the same shell state.
                AppEventBus.msgUnreadAllEvents.collect { unreadTotal ->
                    finishBadgeRefresh(unreadTotal)
                }
            }

            viewModelScope.launch {
                FeedPublishedBus.flow.collect { published ->
                    screenController.headInsertPublished(published)
                    // `headInsertPublished` places the new feed at the head of the list in the
                    // controller.
                    _screenState.value = screenController.state
                }
            }
        }
    }

    /**
     * Only ever follows, never unfollows. The entry shows as followed at once, then takes the
     * server's `isFollowing` on success or falls back to not followed on failure. Repeated calls
     * are not deduplicated.
     */
    fun setFollowAuthor(userId: String) {
        val controller = screenController ?: return
        val followUseCase = followUser ?: return
        controller.applyFeedState(
            controller.state.feed.applyFollowChange(
                userId = userId,
                isFollowing = true,
            ),
        )
        _screenState.value = controller.state
        viewModelScope.launch {
            when (val result = followUseCase(userId = userId, follow = true)) {
                is AppResult.Success -> {
                    controller.applyFeedState(
                        controller.state.feed.applyFollowChange(
                            userId = userId,
                            isFollowing = result.value.isFollowing,
                        ),
                    )
                    _screenState.value = controller.state
                }

                is AppResult.Failure -> {
                    controller.applyFeedState(
                        controller.state.feed.applyFollowChange(
                            userId = userId,
                            isFollowing = false,
                        ),
                    )
                    _screenState.value = controller.state
                }
            }
        }
    }

    /**
     * Optimistic like toggle that keeps at most one request per game id at a time.
     */
    fun setLike(gameId: String, isLike: Boolean) {
        val controller = screenController ?: return
        val likeUseCase = likeFeed ?: return
        // Looks in the list first, then at the selected item if it has the same id. When neither
        // matches, `targetItem` is null and the count is built from 0.
        val targetItem = controller.state.feed.items.firstOrNull { it.gameId == gameId }
            ?: controller.state.feed.selectedItem?.takeIf { it.gameId == gameId }
        Log.i(
            LIKE_TRACE_TAG,
            "setLike enter " +
                "gameId=$gameId " +
                "target=$isLike " +
                "currentLiked=${targetItem?.isLiked} " +
                "currentCount=${targetItem?.likesCount} " +
                "pending=${gameId in pendingLikeGameIds}",
        )
        // Asking for the state the item already has is a no-op, so a double tap on an already
        // liked item sends nothing.
        if (targetItem != null && targetItem.isLiked == isLike) {
            Log.i(LIKE_TRACE_TAG, "setLike ignored same-state gameId=$gameId target=$isLike")
            return
        }
        // `add` returns false when the id is already pending. That covers both a request still
        // running and the guard window after it.
        if (!pendingLikeGameIds.add(gameId)) {
            Log.i(LIKE_TRACE_TAG, "setLike ignored pending gameId=$gameId target=$isLike")
            return
        }

        val previousLikesCount = targetItem?.likesCount ?: 0
        // Liking at 5 gives 6. Unliking at 0 would give -1, which is clamped to 0.
        val optimisticLikesCount = (previousLikesCount + if (isLike) 1 else -1).coerceAtLeast(0)
        Log.i(
            LIKE_TRACE_TAG,
            "optimistic gameId=$gameId target=$isLike count=$optimisticLikesCount",
        )
        controller.applyFeedState(
            controller.state.feed.applyLikeChange(gameId = gameId, isLiked = isLike, likesCount = optimisticLikesCount),
        )
        _screenState.value = controller.state

        viewModelScope.launch {
            try {
                when (val result = likeUseCase(id = gameId, isLike = isLike)) {
                    is AppResult.Success -> {
                        Log.i(
                            LIKE_TRACE_TAG,
                            "success " +
                                "requestGameId=$gameId " +
                                "target=$isLike " +
                                "responseFeedId=${result.value.feedId} " +
                                "responseLiked=${result.value.isLiked} " +
                                "responseCount=${result.value.likesCount}",
                        )
                        // The server count is trusted only when its liked flag matches the
                        // request. For example, a like request with an optimistic count of 6 shows
                        // 9 if the server answers liked=true with count=9. If it answers
                        // liked=false with count=5, the entry stays liked with 6. In both cases
                        // `isLiked` is set to the requested value.
                        val finalLikesCount = if (result.value.isLiked == isLike) {
                            result.value.likesCount
                        } else {
                            optimisticLikesCount
                        }
                        controller.applyFeedState(
                            controller.state.feed.applyLikeChange(
                                gameId = gameId,
                                isLiked = isLike,
                                likesCount = finalLikesCount,
                            ),
                        )
                        _screenState.value = controller.state
                    }

                    is AppResult.Failure -> {
                        Log.i(
                            LIKE_TRACE_TAG,
                            "failure " +
                                "gameId=$gameId " +
                                "target=$isLike " +
                                "rollbackLiked=${!isLike} " +
                                "rollbackCount=$previousLikesCount " +
                                "error=${result.error.message}",
                        )
                        // Failure restores the opposite of the request together with the count
                        // seen before the optimistic change.
                        controller.applyFeedState(
                            controller.state.feed.applyLikeChange(
                                gameId = gameId,
                                isLiked = !isLike,
                                likesCount = previousLikesCount,
                            ),
                        )
                        _screenState.value = controller.state
                    }
                }
            } finally {
                Log.i(LIKE_TRACE_TAG, "finish gameId=$gameId target=$isLike")
                // Keep the guard a little longer so the bus echo of this change is skipped.
                launch {
                    // The wait is `SELF_LIKE_EVENT_GUARD_MS`, counted from when the request
                    // finishes, and it runs as a child of the request's coroutine.
                    delay(SELF_LIKE_EVENT_GUARD_MS)
                    pendingLikeGameIds.remove(gameId)
                }
            }
        }
    }

    /**
     * Each shell action follows the same order: update `_uiState`, then sync. The sync reads
     * `_uiState.value`, so reversing the two would publish the old state.
     */
    fun onSwitchTab(event: SwitchTabEvent) {
        _uiState.update { current ->
            current.applySwitchEvent(event)
        }
        syncHomeStateToScreen()
    }

    fun onAuthenticationChanged(isAuthenticated: Boolean) {
        _uiState.update { current ->
            current.onAuthenticationChanged(isAuthenticated)
        }
        syncHomeStateToScreen()
    }

    fun beginBadgeRefresh() {
        _uiState.update { current ->
            current.beginBadgeRefresh()
        }
        syncHomeStateToScreen()
    }

    fun finishBadgeRefresh(count: Int) {
        _uiState.update { current ->
            current.finishBadgeRefresh(count)
        }
        syncHomeStateToScreen()
    }

    fun failBadgeRefresh() {
        _uiState.update { current ->
            current.failBadgeRefresh()
        }
        syncHomeStateToScreen()
    }

    /**
     * Stats sets are cleared before the reload, so every item in the refreshed feed can be
     * reported again. Each state the controller hands to the callback is published.
     */
    fun refreshFeed(currentUserId: String? = null) {
        val controller = screenController ?: return
        clearFeedStatsReports()
        viewModelScope.launch {
            controller.refreshFeed(currentUserId) { state ->
                _screenState.value = state
            }
        }
    }

    fun loadMoreFeed(currentUserId: String? = null) {
        val controller = screenController ?: return
        // The session id is captured before loading. If load-more comes back with a different
        // session, the old keys no longer apply, so they are cleared before the new state is
        // published.
        val previousSessionId = controller.state.feed.feedSessionId
        viewModelScope.launch {
            controller.loadMoreFeed(currentUserId) { state ->
                if (state.feed.feedSessionId != previousSessionId) {
                    clearFeedStatsReports()
                }
                _screenState.value = state
            }
        }
    }

    /**
     * Items without a `statsKey` are never reported. The key is marked pending before launching,
     * so a second call made while the first is running is dropped.
     */
    fun reportFeedImpression(item: FeedHomeItemUi) {
        val statsUseCase = reportFeedStats ?: return
        val key = item.statsKey ?: return
        if (key in reportedImpressionKeys || !pendingImpressionKeys.add(key)) {
            return
        }
        viewModelScope.launch {
            // A `return@launch` inside this `try` still reaches the `finally` block, so the
            // pending key is released even when no request is built.
            try {
                val request = item.toStatsRequest(
                    eventType = FeedStatsEventType.EFFECTIVE_IMPRESSION,
                ) ?: return@launch
                when (val result = statsUseCase(request)) {
                    is AppResult.Success -> {
                        if (result.value.accepted) {
                            reportedImpressionKeys.add(key)
                        }
                    }

                    is AppResult.Failure -> Unit
                }
            } finally {
                pendingImpressionKeys.remove(key)
            }
        }
    }

    /**
     * Interaction keys come from `interactionStatsKey` and differ per gesture type, so one item
     * can report several gestures once each.
     */
    fun reportFeedInteraction(
        item: FeedHomeItemUi,
        gestureType: FeedGestureType,
    ) {
        val statsUseCase = reportFeedStats ?: return
        val key = item.interactionStatsKey(gestureType) ?: return
        if (key in reportedInteractionKeys || !pendingInteractionKeys.add(key)) {
            return
        }
        viewModelScope.launch {
            try {
                // The impression is awaited first, so it goes out before the interaction. If that
                // impression is already pending in another coroutine, this step returns at once
                // instead of waiting for it.
                reportImpressionBeforeInteraction(item = item, useCase = statsUseCase)
                val request = item.toStatsRequest(
                    eventType = FeedStatsEventType.EFFECTIVE_INTERACTION,
                    gestureType = gestureType,
                ) ?: return@launch
                when (val result = statsUseCase(request)) {
                    is AppResult.Success -> {
                        if (result.value.accepted) {
                            reportedInteractionKeys.add(key)
                        }
                    }

                    is AppResult.Failure -> Unit
                }
            } finally {
                pendingInteractionKeys.remove(key)
            }
        }
    }

    /**
     * Without a controller, the screen state is rebuilt from the new home state and the existing
     * feed part. With one, the home state is pushed into the controller and its merged state is
     * copied out.
     */
    private fun syncHomeStateToScreen() {
        val controller = screenController
        if (controller == null) {
            _screenState.value = HomeScreenUiState.from(
                homeState = _uiState.value,
                feedState = _screenState.value.feed,
            )
            return
        }
        controller.applyHomeState(_uiState.value)
        _screenState.value = controller.state
    }

    /**
     * Clears both the accepted and the in-flight keys, so every item and gesture can be reported
     * again.
     */
    private fun clearFeedStatsReports() {
        reportedImpressionKeys.clear()
        pendingImpressionKeys.clear()
        reportedInteractionKeys.clear()
        pendingInteractionKeys.clear()
    }

    /**
     * Applies the same dedupe rules as `reportFeedImpression`, but runs inline in the caller's
     * coroutine.
     */
    private suspend fun reportImpressionBeforeInteraction(
        item: FeedHomeItemUi,
        useCase: ReportFeedStatsUseCase,
    ) {
        val key = item.statsKey ?: return
        if (key in reportedImpressionKeys || !pendingImpressionKeys.add(key)) {
            return
        }
        try {
            val request = item.toStatsRequest(
                eventType = FeedStatsEventType.EFFECTIVE_IMPRESSION,
            ) ?: return
            when (val result = useCase(request)) {
                is AppResult.Success -> {
                    if (result.value.accepted) {
                        reportedImpressionKeys.add(key)
                    }
                }

                is AppResult.Failure -> Unit
            }
        } finally {
            pendingImpressionKeys.remove(key)
        }
    }

    /**
     * Returns null, meaning no report is sent, when there is no controller, the session id is
     * blank, the item type is `UNKNOWN`, or the required ids are blank. A blank `snapshotId` is
     * sent as null, and the timestamp is taken when the request is built.
     */
    private fun FeedHomeItemUi.toStatsRequest(
        eventType: FeedStatsEventType,
        gestureType: FeedGestureType? = null,
    ): FeedStatsRequest? {
        val feed = screenController?.state?.feed ?: return null
        val sessionId = feed.feedSessionId.takeIf { it.isNotBlank() } ?: return null
        return when (itemType) {
            FeedItemType.CONTENT -> {
                // Content needs both a non-blank game id and a non-blank version id.
                val contentGameId = gameId?.takeIf { it.isNotBlank() } ?: return null
                val contentVersionId = versionId?.takeIf { it.isNotBlank() } ?: return null
                FeedStatsRequest(
                    eventType = eventType,
                    feedSessionId = sessionId,
                    snapshotId = feed.snapshotId?.takeIf { it.isNotBlank() },
                    occurredAtMs = System.currentTimeMillis(),
                    itemType = FeedItemType.CONTENT,
                    contentId = contentGameId,
                    versionId = contentVersionId,
                    gestureType = gestureType,
                )
            }

            FeedItemType.AD -> {
                // Ads use `adId`, falling back to `gameId` when `adId` is blank or missing.
                val stableAdId = adId?.takeIf { it.isNotBlank() }
                    ?: gameId?.takeIf { it.isNotBlank() }
                    ?: return null
                FeedStatsRequest(
                    eventType = eventType,
                    feedSessionId = sessionId,
                    snapshotId = feed.snapshotId?.takeIf { it.isNotBlank() },
                    occurredAtMs = System.currentTimeMillis(),
                    itemType = FeedItemType.AD,
                    adId = stableAdId,
                    gestureType = gestureType,
                )
            }

            FeedItemType.UNKNOWN -> null
        }
    }

    /**
     * Holds the guard window for like bus echoes, in milliseconds, and the log tag for the like
     * trace.
     */
    private companion object {
        const val SELF_LIKE_EVENT_GUARD_MS = 800L
        const val LIKE_TRACE_TAG = "FeedLikeTrace"
    }
}
