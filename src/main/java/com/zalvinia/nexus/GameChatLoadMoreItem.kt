/*
 * Renders the history loader entry of the chat list. When the call can't be skipped, it shows
 * GameChatLoadMoreRow with the state's isLoadingHistory flag. It passes onLoadMoreHistory to the
 * row unchanged, so the row's load action calls straight through to it. Trace events wrap the call
 * only while tracing is active.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.game.presentation.GameChatUiState

internal class GameChatLoadMoreItem(private val state: GameChatUiState, private val onLoadMoreHistory: () -> Unit) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
// Same skip rule as the empty item: changed = 16 masks to 16 and skips if the composer allows it,
// while changed = 17 masks to 17 and runs.
if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        164447782,
                        changed,
                        -1,
                        "com.zalvinia.nexus.GameChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GameChatScreens.kt:278)",
                    )
                }
                // isLoadingHistory is read from the state captured at construction each time this
                // runs.
                GameChatLoadMoreRow(
                    isLoading = state.isLoadingHistory,
                    onLoadMore = onLoadMoreHistory,
                    composer = composer,
                    changed = 0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
}
}
