/*
 * Holds every argument of one gameChatScreenContent call and repeats that call with whatever
 * composer it is given, so the screen content can be composed again without its original caller.
 * The three captured Int flags pass through unchanged, and changedFlags from the invoker goes
 * last.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.game.presentation.GameChatUiState

class GameChatScreenContentLambda(private val ui: FeedHomeItemUi, private val state: GameChatUiState, private val onLoadMoreHistory: () -> Unit, private val onRetry: () -> Unit, private val onRetryFailedGeneration: (String) -> Unit, private val onDraftChange: (String, GameChatUiState.DraftAttachment?) -> Unit, private val onSendMessage: () -> Unit, private val onMessageClick: (GameChatMessageUi) -> Unit, private val onMessageLongPress: (GameChatMessageUi) -> Unit, private val onSubmitChoiceAnswer: (String, String, String) -> Unit, private val onSubmitChoiceSkip: (String) -> Unit, private val onRegenerateDesign: (String, String, String) -> Unit, private val onCreatePost: () -> Unit, private val onImageClick: (GameChatMessageUi) -> Unit, private val onLinkClick: (GameChatMessageUi) -> Unit, private val onUserClick: (GameChatMessageUi) -> Unit, private val onBack: () -> Unit, private val modifier: Modifier, private val changed: Int, private val changed1: Int, private val defaults: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changedFlags: Int) {
// Arguments go by position, and several share a type. onMessageClick, onMessageLongPress,
// onImageClick, onLinkClick and onUserClick are one type. onLoadMoreHistory, onRetry,
// onSendMessage, onCreatePost and onBack are another. onSubmitChoiceAnswer and onRegenerateDesign
// are a third. Swapping any two of these still compiles but sends events to the wrong handler.
gameChatScreenContent(ui,
        state,
        onLoadMoreHistory,
        onRetry,
        onRetryFailedGeneration,
        onDraftChange,
        onSendMessage,
        onMessageClick,
        onMessageLongPress,
        onSubmitChoiceAnswer,
        onSubmitChoiceSkip,
        onRegenerateDesign,
        onCreatePost,
        onImageClick,
        onLinkClick,
        onUserClick,
        onBack,
        modifier,
        changed,
        changed1,
        defaults, composer, changedFlags)
}
}
