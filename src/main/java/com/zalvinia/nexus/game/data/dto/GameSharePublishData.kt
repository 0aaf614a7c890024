/*
 * Publish payload with a required version and a title that stays null when absent.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameSharePublishData(
    val version: Int,
    val title: String? = null,
)
