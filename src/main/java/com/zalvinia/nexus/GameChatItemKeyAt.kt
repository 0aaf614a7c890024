/*
 * Maps a list index to the key that key computes for the message at that index in items.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.presentation.GameChatMessageUi

class GameChatItemKeyAt(private val key: (GameChatMessageUi) -> Any?, private val items: List<GameChatMessageUi>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
return key(items.get(index))
}
}
