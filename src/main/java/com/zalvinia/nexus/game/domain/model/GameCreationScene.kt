/*
 * Two creation scenes that kotlinx.serialization writes and reads as "default" and "make_alive".
 */
package com.zalvinia.nexus.game.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GameCreationScene {
    @SerialName("default")
    Default,

    @SerialName("make_alive")
    MakeAlive,
}
