/*
 * Collapses game statuses into draft event codes: pending, generating and unknown give 1, while
 * completed and published give 2.
 */
package com.zalvinia.nexus.game.domain.model

val GameStatus.draftStatusEventValue: Int
    get() = when (this) {
        GameStatus.PENDING,
        GameStatus.GENERATING,
        GameStatus.UNKNOWN -> 1

        GameStatus.COMPLETED,
        GameStatus.PUBLISHED -> 2

        GameStatus.FAILED -> 3
        GameStatus.CANCELLED -> 4
        GameStatus.DELETED -> 5
    }
