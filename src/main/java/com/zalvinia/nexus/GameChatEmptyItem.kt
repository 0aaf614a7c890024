/*
 * Renders the chat list's empty-state entry. When the call can't be skipped, it shows
 * GameChatEmptyState with the feed item's title. The subtitle is the state's error when that is
 * non-null, and the feed item's subtitle otherwise: error "x" shows "x", and a null error shows
 * the item's own subtitle. Trace events wrap the call only while tracing is active.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.presentation.GameChatUiState

internal class GameChatEmptyItem(private val initialItem: FeedHomeItemUi, private val state: GameChatUiState) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
// The body is skipped only when the composer allows skipping and the masked flags equal 16. For
// example, changed = 16 masks to 16 and can skip, while changed = 17 masks to 17 and always runs.
if ((changed and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2010568198,
                        changed,
                        -1,
                        "com.zalvinia.nexus.GameChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (GameChatScreens.kt:297)",
                    )
                }
                GameChatEmptyState(
                    title = initialItem.title,
                    subtitle = state.error ?: initialItem.subtitle,
                    composer = composer,
                    changed = 0,
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
}
}
