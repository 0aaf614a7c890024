/*
 * Game lifecycle statuses, each paired with its lowercase wireValue string.
 */
package com.zalvinia.nexus.game.domain.model

enum class GameStatus(val wireValue: String) {
    PENDING("pending"),
    GENERATING("generating"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled"),
    PUBLISHED("published"),
    DELETED("deleted"),
    UNKNOWN("unknown")
}
