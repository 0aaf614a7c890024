/*
 * Immutable snapshot of the paged asset list screen, replaced whole on every state change.
 */
package com.zalvinia.nexus.assets.presentation

import com.zalvinia.nexus.assets.domain.model.UserAsset

data class AssetsUiState(
    val isLoading: Boolean = false,
    val assets: List<UserAsset> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val error: String? = null
)
