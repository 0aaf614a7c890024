/*
 * Serializes to a JSON body with one required title field.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GameTitleRequest(
    val title: String,
)
