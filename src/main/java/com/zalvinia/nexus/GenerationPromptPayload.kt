/*
 * Holds a serializable generation prompt and its reference assets, which default to none.
 */
package com.zalvinia.nexus

import kotlinx.serialization.Serializable

@Serializable
data class GenerationPromptPayload(
    val prompt: String,
    val referenceAssets: List<GenerationPromptRefAsset> = emptyList()
) {
    /**
     * A whitespace-only prompt with no assets counts as empty.
     */
    val isEmpty: Boolean
        get() = prompt.isBlank() && referenceAssets.isEmpty()
}
