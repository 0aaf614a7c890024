/*
 * Runs one asset generation at a time and mirrors its progress into a single observable UI state.
 * generate validates the prompt, sets the generating flag, then launches a coroutine that either
 * takes the canned path in mockGenerate or collects the image or video use-case flow. Each
 * ContentReady batch is merged into results by assetId, while Error, Done, a thrown exception or
 * the flow ending clear the flag. reset cancels that coroutine and restores defaults.
 */
package com.zalvinia.nexus.game.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.model.GeneratedAsset
import com.zalvinia.nexus.game.domain.usecase.GenerateImageUseCase
import com.zalvinia.nexus.game.domain.usecase.GenerateVideoUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Forwards a prompt to the image or video generation use case, folds the emitted
 * [GeneratedAsset]s into a deduplicated result list, and exposes it as UI state.
 */
class MakeAssetViewModel(
    private val generateImage: GenerateImageUseCase,
    private val generateVideo: GenerateVideoUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(MakeAssetUiState())
    val uiState: StateFlow<MakeAssetUiState> = _uiState.asStateFlow()

    /**
     * Holds the coroutine of the latest generate call so reset can cancel it.
     */
    private var job: Job? = null

    fun generate(
        mode: MakeAssetMode,
        prompt: String,
        referenceAssetIds: List<String> = emptyList(),
        imageAssetType: String? = null
    ) {
        val clean = prompt.trim()
        // A whitespace-only prompt such as "  " trims to empty and is ignored, as is any call made
        // while isGenerating is true; neither case changes state.
        if (clean.isEmpty() || _uiState.value.isGenerating) return

        job?.cancel()
        // Clears the previous error but keeps earlier results, so new assets add to them.
        _uiState.update { it.copy(isGenerating = true, error = null) }

        job = viewModelScope.launch {
            // Mock path for testing without the use cases: the prompt `__mock__` yields
            // canned results after a short fake delay.
            if (clean == MOCK_PROMPT) {
                mockGenerate(mode)
                return@launch
            }

            val flow = when (mode) {
                // Image mode passes every reference id and the optional asset type through
                // unchanged.
                MakeAssetMode.Image -> generateImage(clean, referenceAssetIds, imageAssetType)
                // Video only takes the first reference asset, if any.
                MakeAssetMode.Video ->
                    generateVideo(clean, referenceAssetIds.firstOrNull())
            }

            // A thrown exception ends collection and its message becomes the error; the update
            // after collect still runs.
            flow.catch { e ->
                _uiState.update { it.copy(isGenerating = false, error = e.message) }
            }.collect { event ->
                when (event) {
                    is AssetGenEvent.ContentReady -> _uiState.update { state ->
                        // Dedupe by assetId.
                        val merged = (state.results + event.assets).distinctBy { it.assetId }
                        // distinctBy keeps first occurrences, so results [a, b] plus a batch [b,
                        // c] become [a, b, c] with the existing b kept.
                        state.copy(results = merged)
                    }
                    is AssetGenEvent.Error -> _uiState.update {
                        // Collection continues after an Error event, so later events can still
                        // change state.
                        it.copy(isGenerating = false, error = event.message)
                    }
                    AssetGenEvent.Done -> _uiState.update { it.copy(isGenerating = false) }
                    else -> Unit // Other events are ignored.
                }
            }
            // Clears the flag when the flow completes without Done or Error, or after catch has
            // handled an exception.
            _uiState.update { it.copy(isGenerating = false) }
        }
    }

    /**
     * Emits canned results after a fake delay without calling the use cases: two image
     * variants (cutout and full) or a single video with a thumbnail.
     */
    private suspend fun mockGenerate(mode: MakeAssetMode) {
        delay(2_000)
        // The timestamp gives each call distinct ids, so repeated canned runs add entries instead
        // of being deduped away.
        val token = System.nanoTime().toString()
        val items = when (mode) {
            MakeAssetMode.Image -> listOf(
                GeneratedAsset(
                    assetId = "mock-img-cutout-$token",
                    assetUrl = MOCK_IMAGE_URL,
                    thumbnailUrl = MOCK_IMAGE_URL,
                    isVideo = false,
                    subType = "ai_image_cutout"
                ),
                GeneratedAsset(
                    assetId = "mock-img-full-$token",
                    assetUrl = MOCK_IMAGE_URL,
                    thumbnailUrl = MOCK_IMAGE_URL,
                    isVideo = false,
                    subType = "ai_image_full"
                )
            )
            MakeAssetMode.Video -> listOf(
                GeneratedAsset(
                    assetId = "mock-video-$token",
                    assetUrl = MOCK_VIDEO_URL,
                    thumbnailUrl = MOCK_VIDEO_THUMB_URL,
                    isVideo = true
                )
            )
        }
        _uiState.update { state ->
            val merged = (state.results + items).distinctBy { it.assetId }
            // Here one update both adds the results and ends generating.
            state.copy(isGenerating = false, results = merged)
        }
    }

    /**
     * Cancels the running coroutine, then restores the default state, results included.
     */
    fun reset() {
        job?.cancel()
        _uiState.value = MakeAssetUiState()
    }

    private companion object {
        const val MOCK_PROMPT = "__mock__"
        const val MOCK_IMAGE_URL =
            "https://images.unsplash.com/photo-1518791841217-8f162f1e1131?w=1024&h=1024&fit=crop&q=80"
        const val MOCK_VIDEO_URL =
            "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
        const val MOCK_VIDEO_THUMB_URL =
            "https://images.unsplash.com/photo-1518791841217-8f162f1e1131?w=720&h=1280&fit=crop&q=80"
    }
}
