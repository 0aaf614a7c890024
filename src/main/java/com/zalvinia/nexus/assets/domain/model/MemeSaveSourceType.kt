/*
 * Meme save source types, each mapped to its string form in rawValue.
 */
package com.zalvinia.nexus.assets.domain.model

enum class MemeSaveSourceType(val rawValue: String) {
    Comment("comment"),
    Unknown("unknown")
}
