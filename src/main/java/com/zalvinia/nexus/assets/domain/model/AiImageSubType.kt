/*
 * Subtypes of AI image, each paired with its string form in rawValue.
 */
package com.zalvinia.nexus.assets.domain.model

enum class AiImageSubType(val rawValue: String) {
    Full("ai_image_full"),
    Cutout("ai_image_cutout"),
    Unknown("unknown")
}
