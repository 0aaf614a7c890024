package com.zalvinia.nexus

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Swallows every pointer event in the initial pass so nothing underneath receives input.
internal suspend fun AwaitPointerEventScope.consumePointerEvents() {
    // Never returns; it ends only when the pointer-input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    }
}
