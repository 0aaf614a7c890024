/*
 * Carries a generation's title, optional detail, optional estimated finish in seconds and a
 * thinking flag.
 */
package com.zalvinia.nexus.game.presentation

data class GameChatGenerationUi(
    val title: String,
    val detail: String?,
    val estimatedFinishSeconds: Long?,
    val isThinking: Boolean
)
