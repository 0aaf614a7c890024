/*
 * Lets the user make an AI image or video and drop it into an editor. MakeAssetPanelContent keeps
 * the mode and prompt itself and sends them to a make-asset view model on submit. It then draws
 * that model's uiState as a loading tile while a run is going and one square tile per result.
 * Tapping a tile turns the asset into a RichContentBlock, hands it to onInsert and asks to close.
 * MakeAssetRoute wraps the panel in a page whose back action is that same close.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GeneratedAsset
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Makes an AI image or video from a prompt. Each result is a tile; tapping one hands it on as a
 * rich block through [onInsert].
 */
@Composable
fun MakeAssetPanelContent(
    initialMode: MakeAssetMode,
    onInsert: (RichContentBlock) -> Unit,
    onCloseRequested: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A new view model is created each time the panel enters the composition, and the disposal
    // below resets it when the panel leaves.
    val viewModel = remember { AppRuntimeGraph.createMakeAssetViewModel() }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    var mode by remember { mutableStateOf(initialMode) }
    var prompt by remember { mutableStateOf("") }
    // A run still in flight is dropped when the panel goes away.
    DisposableEffect(viewModel) { onDispose { viewModel.reset() } }

    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CreateActionChip(AppStrings.Game.makeImage.get(context), mode == MakeAssetMode.Image) {
                // Switching the mode resets the view model, so results and errors from the other
                // mode do not linger. Tapping the chip already selected changes nothing.
                if (mode != MakeAssetMode.Image) { mode = MakeAssetMode.Image; viewModel.reset() }
            }
            CreateActionChip(AppStrings.Game.makeVideo.get(context), mode == MakeAssetMode.Video) {
                if (mode != MakeAssetMode.Video) { mode = MakeAssetMode.Video; viewModel.reset() }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 72.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(AppColors.white)
                .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(16.dp))
                .padding(12.dp),
        ) {
            // The Box stacks this hint under the text field, and the hint shows only while the
            // prompt is empty.
            if (prompt.isEmpty()) {
                Text(AppStrings.Game.prompt.get(context), color = AppColors.textTertiary, style = MaterialTheme.typography.bodyMedium)
            }
            // The field is disabled while a run is in flight, so the text cannot change mid-run.
            BasicTextField(
                value = prompt,
                onValueChange = { prompt = it },
                enabled = !state.isGenerating,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        AppButton(
            onClick = { viewModel.generate(mode, prompt) },
            text = if (mode == MakeAssetMode.Image) AppStrings.Game.makeImage.get(context) else AppStrings.Game.makeVideo.get(context),
            enabled = canSubmitCreatePrompt(prompt) && !state.isGenerating,
            loading = state.isGenerating,
            fillWidth = true,
        )
        state.error?.let { Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall) }
        // A weight with fill = false lets the grid take at most the space left in the column, and
        // it can still shrink to fewer rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxWidth().weight(1f, fill = false),
            contentPadding = PaddingValues(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The loading tile is the first cell, placed ahead of any earlier results.
            if (state.isGenerating) {
                item(key = "loading") {
                    RotatingGradientLoading(modifier = Modifier.aspectRatio(1f))
                }
            }
            // Tiles are keyed by assetId. Lazy grid keys must be unique, so two results sharing an
            // id would make the grid fail.
            items(state.results, key = { it.assetId }) { result ->
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.backgroundSubtle)
                        .clickable {
                            // The block carries the field's text at the moment of the tap, with
                            // surrounding spaces trimmed. onCloseRequested runs right after the
                            // insert.
                            onInsert(result.toRichContentBlock(prompt.trim()))
                            onCloseRequested()
                        },
                ) {
                    // The thumbnail is shown when there is one; otherwise the asset URL itself is
                    // loaded.
                    RemoteRasterImage(result.thumbnailUrl ?: result.assetUrl, result.subType, Modifier.fillMaxSize())
                    if (result.isVideo) {
                        CatnipIcon(
                            type = TabIconType.PlayFill,
                            modifier = Modifier.align(Alignment.Center).size(24.dp),
                            tint = AppColors.white,
                        )
                    }
                }
            }
        }
    }
}

/** The make screen on its own page, with a nav bar to leave it. */
@Composable
fun MakeAssetRoute(
    initialMode: MakeAssetMode,
    onBack: () -> Unit,
    onInsert: (RichContentBlock) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat(),
    ) {
        // The title follows initialMode only, so switching chips inside the panel does not change
        // it.
        CatnipNavBar(
            title = if (initialMode == MakeAssetMode.Image) AppStrings.Game.makeImage.get(context) else AppStrings.Game.makeVideo.get(context),
            onBack = onBack,
        )
        // Passing onBack as the close action means a tap on a result leaves this page after
        // inserting.
        MakeAssetPanelContent(
            initialMode = initialMode,
            onInsert = onInsert,
            onCloseRequested = onBack,
            modifier = Modifier.weight(1f),
        )
    }
}

/** A generated result as an editor block; the prompt travels with it. */
private fun GeneratedAsset.toRichContentBlock(prompt: String): RichContentBlock =
    if (isVideo) {
        // Only videos carry a thumbnail URL; both kinds keep the prompt as generationPrompt.
        RichContentBlock.Video(assetUrl, assetId, thumbnailUrl, generationPrompt = prompt)
    } else {
        RichContentBlock.Image(assetUrl, assetId, generationPrompt = prompt)
    }
