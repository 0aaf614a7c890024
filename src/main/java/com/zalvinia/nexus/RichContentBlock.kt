/*
 * Models rich content as one of four immutable block kinds, compared by value as data classes.
 */
package com.zalvinia.nexus

/**
 * Being sealed, a when over a block can cover all four kinds without an else branch.
 */
sealed interface RichContentBlock {
    data class Text(val content: String) : RichContentBlock
    /**
     * Only url is required; other fields default to null or an empty list.
     */
    data class Image(
        val url: String,
        val id: String? = null,
        val width: Int? = null,
        val height: Int? = null,
        val generationPrompt: String? = null,
        val referenceAssets: List<GenerationPromptRefAsset> = emptyList(),
    ) : RichContentBlock
    data class Video(
        val url: String,
        val id: String? = null,
        val thumbnailUrl: String? = null,
        val filename: String? = null,
        val alphaLayout: String? = null,
        val generationPrompt: String? = null,
        val referenceAssets: List<GenerationPromptRefAsset> = emptyList(),
    ) : RichContentBlock
    /**
     * Unlike Image and Video, audio carries no generation prompt or reference assets.
     */
    data class Audio(
        val url: String,
        val id: String? = null,
        val duration: Double? = null,
        val filename: String? = null,
        val cover: String? = null,
    ) : RichContentBlock
}
