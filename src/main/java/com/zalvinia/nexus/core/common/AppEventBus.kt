/*
 * Broadcasts app-wide changes to every coroutine that is collecting at the moment of the emit.
 * Like, follow and comment-count events reach only active collectors, and a collector that starts
 * later never sees them. The unread total instead replays its latest value to each new collector.
 */
package com.zalvinia.nexus.core.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

data class GameLikeChangedEvent(val gameId: String, val isLiked: Boolean, val likesCount: Int)

data class FollowChangedEvent(val userId: String, val isFollowing: Boolean)

data class GameCommentCountChangedEvent(val gameId: String, val commentsCount: Int)

/** App-wide changes that several screens show: likes, follows, comment counts, unread messages. */
object AppEventBus {
    /**
     * With no replay and a buffer of 16, emit returns at once when nobody collects and the event
     * is lost. It suspends only after 16 events are waiting behind a slow collector.
     */
    private val _likeEvents = MutableSharedFlow<GameLikeChangedEvent>(extraBufferCapacity = 16)
    private val _followEvents = MutableSharedFlow<FollowChangedEvent>(extraBufferCapacity = 16)
    private val _commentCountEvents = MutableSharedFlow<GameCommentCountChangedEvent>(extraBufferCapacity = 16)
    /**
     * replay = 1 keeps the last count, so a screen that starts collecting late still receives the
     * current unread total at once.
     */
    private val _msgUnreadAllEvents = MutableSharedFlow<Int>(replay = 1)

    /**
     * Exposed read-only, so only this object's emit functions can publish.
     */
    val likeEvents: Flow<GameLikeChangedEvent> = _likeEvents.asSharedFlow()
    val followEvents: Flow<FollowChangedEvent> = _followEvents.asSharedFlow()
    val commentCountEvents: Flow<GameCommentCountChangedEvent> = _commentCountEvents.asSharedFlow()
    val msgUnreadAllEvents: Flow<Int> = _msgUnreadAllEvents.asSharedFlow()

    suspend fun emitLike(event: GameLikeChangedEvent) = _likeEvents.emit(event)

    suspend fun emitFollow(event: FollowChangedEvent) = _followEvents.emit(event)

    suspend fun emitCommentCount(event: GameCommentCountChangedEvent) = _commentCountEvents.emit(event)

    suspend fun emitMsgUnreadAll(count: Int) = _msgUnreadAllEvents.emit(count)
}
