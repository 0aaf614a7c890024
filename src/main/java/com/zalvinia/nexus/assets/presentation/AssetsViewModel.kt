/*
 * Holds the paged asset list in one StateFlow and changes it by loading, deleting and prepending.
 * Both loadAssets overloads read the page from current state, fetch through a use case in
 * viewModelScope, and pass the result to applyAssetsResult. That method either replaces or appends
 * the items and advances page. deleteAssets and prependUploaded only edit the list and leave page
 * and hasMore as they are.
 */
package com.zalvinia.nexus.assets.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.domain.usecase.DeleteUserAssetsUseCase
import com.zalvinia.nexus.assets.domain.usecase.GetMyMemesUseCase
import com.zalvinia.nexus.assets.domain.usecase.GetUserAssetsUseCase
import com.zalvinia.nexus.core.common.AppResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Page size sent with every fetch; whether more pages exist comes from the result's hasMore, not
 * from counting items against this limit.
 */
private const val AssetPageLimit = 20

class AssetsViewModel(
    private val getUserAssets: GetUserAssetsUseCase,
    private val getMyMemes: GetMyMemesUseCase,
    private val deleteUserAssets: DeleteUserAssetsUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(AssetsUiState())
    val uiState: StateFlow<AssetsUiState> = _uiState.asStateFlow()

    fun loadAssets(type: UserAssetType, isRefresh: Boolean, scene: UserAssetScene? = null) {
        // The page is read before launching: a refresh always asks for page 1, otherwise it asks
        // for the page stored by the last success, e.g. 2 after the first page loaded.
        val targetPage = if (isRefresh) 1 else _uiState.value.page

        viewModelScope.launch {
            // Clears any earlier error but keeps the current assets visible while the request
            // runs.
            _uiState.update { it.copy(isLoading = true, error = null) }

            val result = when (type) {
                // Meme assets go through their own use case, which takes no scene, so the scene
                // argument is unused for them.
                UserAssetType.Meme -> getMyMemes(targetPage, AssetPageLimit)
                else -> getUserAssets(type, targetPage, AssetPageLimit, scene)
            }

            applyAssetsResult(result, isRefresh, targetPage)
        }
    }

    /**
     * Same flow as the single-type overload, but all types go to one getUserAssets call and Meme
     * gets no special routing.
     */
    fun loadAssets(types: List<UserAssetType>, isRefresh: Boolean, scene: UserAssetScene? = null) {
        val targetPage = if (isRefresh) 1 else _uiState.value.page

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            val result = getUserAssets(types, targetPage, AssetPageLimit, scene)

            applyAssetsResult(result, isRefresh, targetPage)
        }
    }

    private fun applyAssetsResult(
        result: com.zalvinia.nexus.core.common.AppResult<com.zalvinia.nexus.assets.domain.model.UserAssetPage>,
        isRefresh: Boolean,
        targetPage: Int
    ) {
        // On failure, assets and page stay as they were, so the next non-refresh call asks for the
        // same page again.
        when (result) {
            is AppResult.Success -> {
                // distinctBy keeps the first occurrence, so an item already listed wins over a
                // repeat in the new page; page becomes targetPage + 1, e.g. 3 after page 2 loads.
                _uiState.update { current ->
                    val mergedItems = if (isRefresh) {
                        result.value.items
                    } else {
                        (current.assets + result.value.items).distinctBy { it.assetId }
                    }
                    current.copy(
                        isLoading = false,
                        assets = mergedItems,
                        page = targetPage + 1,
                        hasMore = result.value.hasMore
                    )
                }
            }

            is AppResult.Failure -> {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = result.error.message
                    )
                }
            }
        }
    }

    /**
     * A failed delete leaves the list untouched.
     */
    fun deleteAssets(ids: List<String>) {
        if (ids.isEmpty()) return
        viewModelScope.launch {
            when (val result = deleteUserAssets(ids)) {
                is AppResult.Success -> {
                    val removed = result.value.results.filter { it.deleted }.map { it.assetId }.toSet()
                    // 回應未標記任何已刪除項目時，改以請求的 id 從列表移除
                    val removeSet = removed.ifEmpty { ids.toSet() }
                    _uiState.update { state ->
                        state.copy(assets = state.assets.filterNot { it.assetId in removeSet })
                    }
                }
                is AppResult.Failure -> {}
            }
        }
    }

    /**
     * The uploaded asset goes first, and distinctBy then drops any older entry with the same
     * assetId further down the list.
     */
    fun prependUploaded(asset: UserAsset) {
        _uiState.update { state ->
            state.copy(assets = listOf(asset) + state.assets)
                .let { next -> next.copy(assets = next.assets.distinctBy { it.assetId }) }
        }
    }
}
