package com.zalvinia.nexus

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.domain.model.FeedRemixAsset
import com.zalvinia.nexus.game.domain.model.RemixAssetInput
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * Quick remix: each remix slot of the game shows its asset; the user swaps some of them and
 * submits. The new game's id goes to [onPublished]; [onEditCode] switches to the full editor.
 */
@Composable
fun RemixNowOverlay(
    gameId: String,
    assets: List<FeedRemixAsset>,
    onBack: () -> Unit,
    onPublished: (String) -> Unit,
    onEditCode: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Replacement per slot; a slot without one keeps the original asset.
    val replacements = remember(gameId) { mutableStateMapOf<String, RemixSlotReplacement>() }
    var selectedSlot by remember { mutableStateOf<FeedRemixAsset?>(null) }
    var submitting by remember { mutableStateOf(false) }

    Box(modifier = modifier.fillMaxSize().background(AppColors.backgroundPage)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPaddingCompat()) {
            CatnipNavBar(title = AppStrings.Game.remix.get(context), onBack = onBack) {
                CatnipNavBarTextButton(AppStrings.Common.edit.get(context), { if (!submitting) onEditCode() })
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(assets, key = { it.slot }) { slot ->
                    val replacement = replacements[slot.slot]
                    Box(
                        modifier = Modifier
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .background(AppColors.backgroundSubtle)
                            .border(
                                if (replacement != null) 2.dp else 0.5.dp,
                                if (replacement != null) AppColors.brandPrimary else AppColors.strokeWeak,
                                RoundedCornerShape(14.dp),
                            )
                            .clickable(enabled = !submitting) { selectedSlot = slot },
                    ) {
                        RemoteRasterImage(
                            replacement?.coverUrl ?: replacement?.assetUrl ?: slot.coverUrl ?: slot.assetUrl,
                            slot.slot,
                            Modifier.fillMaxSize(),
                        )
                        CatnipIcon(
                            TabIconType.Replace,
                            Modifier.align(Alignment.BottomEnd).padding(6.dp).size(16.dp),
                            tint = AppColors.white,
                        )
                    }
                }
            }
            AppButton(
                onClick = {
                    submitting = true
                    scope.launch {
                        val inputs = assets.mapNotNull { slot ->
                            replacements[slot.slot]?.let { RemixAssetInput(slot.slot, it.assetId, it.assetUrl, it.coverUrl) }
                        }
                        val result = AppRuntimeGraph.createRemixUseCase()(gameId, inputs)
                        submitting = false
                        when (result) {
                            is AppResult.Success -> onPublished(result.value)
                            is AppResult.Failure -> Toast.makeText(
                                context,
                                result.error.message ?: AppStrings.Common.somethingWentWrong.get(context),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                },
                modifier = Modifier.navigationBarsPadding().padding(16.dp),
                text = AppStrings.Game.remix.get(context),
                size = AppButtonSize.L,
                enabled = replacements.isNotEmpty() && !submitting,
                loading = submitting,
                fillWidth = true,
            )
        }
        selectedSlot?.let { slot ->
            SlotMediaPicker(
                isVideo = slot.isVideo,
                onPicked = { asset ->
                    AppRuntimeGraph.reportAssetUsage(listOf(asset.assetId))
                    replacements[slot.slot] = RemixSlotReplacement(
                        assetId = asset.assetId,
                        assetUrl = asset.assetUrl,
                        coverUrl = asset.previewImageUrl.takeIf { it != asset.assetUrl },
                        isVideo = asset.isVideoAsset(),
                    )
                    selectedSlot = null
                },
                onDismiss = { selectedSlot = null },
            )
        }
    }
}

/**
 * Remix in the full editor: the user describes the changes in a rich prompt and submits them as a
 * remix of the game. [onPublish] publishes the game as it is. A [picture] block to remix with starts
 * the prompt.
 */
@Composable
fun RemixEditorRoute(
    gameId: String,
    htmlUrl: String?,
    onBack: () -> Unit,
    onPublished: (String) -> Unit,
    onPublish: () -> Unit,
    modifier: Modifier = Modifier,
    picture: RichContentBlock? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val editorState = rememberRichTextEditorState()
    LaunchedEffect(editorState) { picture?.let(editorState::insert) }
    var submitting by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage)
            .statusBarsPaddingCompat(),
    ) {
        CatnipNavBar(title = AppStrings.Game.remix.get(context), onBack = onBack) {
            CatnipNavBarTextButton(AppStrings.Common.post.get(context), { if (!submitting) onPublish() })
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            htmlUrl?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = AppColors.textTertiary, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
            RichTextEditor(
                state = editorState,
                placeholder = AppStrings.Game.whatWouldYouChange.get(context),
                modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp),
                style = MaterialTheme.typography.bodyLarge.copy(color = AppColors.textPrimary),
            )
        }
        AppButton(
            onClick = {
                editorState.dismissKeyboard()
                val blocks = editorState.finalBlocks()
                submitting = true
                scope.launch {
                    val result = AppRuntimeGraph.createRemixUseCase()(gameId, blocks = blocks.toJsonBlocks())
                    submitting = false
                    when (result) {
                        is AppResult.Success -> onPublished(result.value)
                        is AppResult.Failure -> Toast.makeText(
                            context,
                            result.error.message ?: AppStrings.Common.somethingWentWrong.get(context),
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            },
            modifier = Modifier.navigationBarsPadding().padding(16.dp),
            text = AppStrings.Game.remix.get(context),
            size = AppButtonSize.L,
            enabled = editorState.hasContent && !submitting,
            loading = submitting,
            fillWidth = true,
        )
    }
}
