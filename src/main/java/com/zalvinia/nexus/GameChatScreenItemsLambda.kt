/*
 * Builds the chat list's entries by calling gameChatScreenItems on the given LazyListScope. It
 * passes the captured state, feed item, callbacks and remix target state. It holds only the
 * callbacks that gameChatScreenItems takes.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.game.presentation.GameChatUiState

class GameChatScreenItemsLambda(private val state: GameChatUiState, private val onLoadMoreHistory: () -> Unit, private val ui: FeedHomeItemUi, private val onRetryFailedGeneration: (String) -> Unit, private val onSubmitChoiceAnswer: (String, String, String) -> Unit, private val onSubmitChoiceSkip: (String) -> Unit, private val onRegenerateDesign: (String, String, String) -> Unit, private val onCreatePost: () -> Unit, private val onBack: () -> Unit, private val remixEditorTargetDelegate: MutableState<GameChatMessageUi?>) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
// Arguments go by position. onSubmitChoiceAnswer and onRegenerateDesign share a type, as do
// onLoadMoreHistory, onCreatePost and onBack, so swapping them compiles but misroutes events. The
// scope must stay last.
gameChatScreenItems(state,
            onLoadMoreHistory,
            ui,
            onRetryFailedGeneration,
            onSubmitChoiceAnswer,
            onSubmitChoiceSkip,
            onRegenerateDesign,
            onCreatePost,
            onBack,
            remixEditorTargetDelegate,
            listScope)
}
}
