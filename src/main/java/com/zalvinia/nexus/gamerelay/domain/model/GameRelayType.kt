/*
 * Pairs each relay kind with the raw string value it stands for.
 */
package com.zalvinia.nexus.gamerelay.domain.model

enum class GameRelayType(val rawValue: String) {
    /**
     * This raw value differs from the constant's name.
     */
    PlayShare("game_turn"),
    Remix("remix"),
    Unknown("unknown")
}
