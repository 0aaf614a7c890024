/*
 * Screen state for asset generation: busy flag, generated assets and an error message.
 */
package com.zalvinia.nexus.game.presentation

import com.zalvinia.nexus.game.domain.model.GeneratedAsset

data class MakeAssetUiState(
    val isGenerating: Boolean = false,
    val results: List<GeneratedAsset> = emptyList(),
    val error: String? = null,
)
