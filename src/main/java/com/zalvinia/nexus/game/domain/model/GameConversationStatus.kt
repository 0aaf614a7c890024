/*
 * Two conversation states, each with a fixed lowercase string in wireValue.
 */
package com.zalvinia.nexus.game.domain.model

enum class GameConversationStatus(val wireValue: String) {
    Interview(wireValue = "interview"),
    Normal(wireValue = "normal"),
}
