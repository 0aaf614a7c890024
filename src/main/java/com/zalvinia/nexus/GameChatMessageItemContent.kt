/*
 * Composes one message row of a lazy list. It works out from the changed flags whether the row may
 * be skipped. Otherwise it reads the message at index and checks its id against the state's
 * retrying and regenerating id sets. Then it draws GameChatMessageBubble with the captured
 * callbacks. The remix callback is kept in the composer's remembered slot, so one setter is reused
 * across recompositions; invoking it stores the chosen message in remixEditorTargetDelegate.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.zalvinia.nexus.game.presentation.GameChatMessageUi
import com.zalvinia.nexus.game.presentation.GameChatUiState

class GameChatMessageItemContent(private val items: List<GameChatMessageUi>, private val state: GameChatUiState, private val onRetryFailedGeneration: (String) -> Unit, private val onSubmitChoiceAnswer: (String, String, String) -> Unit, private val onSubmitChoiceSkip: (String) -> Unit, private val onRegenerateDesign: (String, String, String) -> Unit, private val onCreatePost: () -> Unit, private val onBack: () -> Unit, private val remixEditorTargetDelegate: MutableState<GameChatMessageUi?>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
            var dirty = changed
            // The composer is asked about scope only when the incoming flags hold no answer for
            // it: it adds 4 if scope changed and 2 if not. The index slot is filled the same way,
            // with 32 or 16.
            if ((changed and 6) == 0) {
                dirty = changed or (if (composer.changed(scope)) 4 else 2)
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 32 else 16
            }
            // Worked case: changed = 128 with scope and index unchanged gives dirty 128+2+16 =
            // 146, which matches the mask, so the row can skip. If index changed, dirty is 162,
            // which masks to 130, so the row recomposes.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -632812321,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                    )
                }
                val message = items.get(index)
                // Groups must close in reverse order of opening: the inner group ends right after
                // the remember lookup, and this outer one after the bubble call. Unbalanced pairs
                // put the composer's group structure out of step.
                composer.startReplaceGroup(-1379711810)
                val isRetryingGeneration = message.id in state.retryingMessageIds
                val isRegeneratingDesign = message.id in state.regeneratingDesignMessageIds
                composer.startReplaceGroup(1756628587)
                // No key guards this value, so the setter stored on first composition keeps the
                // MutableState it captured then, even if a different one is passed later.
                var value = composer.rememberedValue()
                if (value == Composer.Empty) {
                    value = GameChatRemixTargetSetter(remixEditorTargetDelegate)
                    composer.updateRememberedValue(value)
                }
                @Suppress("UNCHECKED_CAST")
                val onRemixEditor = value as (GameChatMessageUi) -> Unit
                composer.endReplaceGroup()
                GameChatMessageBubble(
                    message = message,
                    isRetryingGeneration = isRetryingGeneration,
                    onRetryGeneration = onRetryFailedGeneration,
                    onSubmitChoiceAnswer = onSubmitChoiceAnswer,
                    onSubmitChoiceSkip = onSubmitChoiceSkip,
                    isRegeneratingDesign = isRegeneratingDesign,
                    onRegenerateDesign = onRegenerateDesign,
                    onCreatePost = onCreatePost,
                    onRemixEditor = onRemixEditor,
                    onBack = onBack,
                    composer = composer,
                    changed = 100663296,
                    changed1 = 0,
                )
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
}
}
