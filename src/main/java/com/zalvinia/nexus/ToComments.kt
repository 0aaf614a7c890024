package com.zalvinia.nexus

import androidx.compose.runtime.MutableState

internal fun toComments(
    sceneKeyState: MutableState<String>,
    feedGameIdState: MutableState<String>,
    pendingMediaState: MutableState<PendingCommentMedia?>,
    sceneKey: String,
    feedGameId: String,
    media: PendingCommentMedia? = null,
) {
    // Opening comments changes only state and never navigates; media defaults to null, so any
    // earlier pending media is cleared.
    sceneKeyState.value = sceneKey
    feedGameIdState.value = feedGameId
    pendingMediaState.value = media
}
