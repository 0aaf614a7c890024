/*
 * Maps a list index to the content type of the message at that position in items.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.game.presentation.GameChatMessageUi

class GameChatItemContentTypeAt(private val contentType: (GameChatMessageUi) -> Any?, private val items: List<GameChatMessageUi>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
return contentType(items.get(index))
}
}
