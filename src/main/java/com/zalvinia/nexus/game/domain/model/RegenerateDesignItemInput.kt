/*
 * Groups one image URL, a prompt string and the list of areas for it.
 */
package com.zalvinia.nexus.game.domain.model

data class RegenerateDesignItemInput(
    val imageUrl: String,
    val areas: List<RegenerateDesignAreaInput>,
    val prompt: String,
)
