package com.zalvinia.nexus.game.presentation

/**
 * A selected rectangle on a design image, in fractions (0..1) of the image's width and height.
 */
data class GameChatDesignAreaUi(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
)
