/*
 * Stores the given message in remixEditorTargetDelegate, so composables reading that state
 * recompose with it as the remix editor target.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.MutableState
import com.zalvinia.nexus.game.presentation.GameChatMessageUi

internal class GameChatRemixTargetSetter(private val remixEditorTargetDelegate: MutableState<GameChatMessageUi?>) : Function1<GameChatMessageUi, Unit> {
    override fun invoke(it: GameChatMessageUi) {
remixEditorTargetDelegate.value = it
}
}
