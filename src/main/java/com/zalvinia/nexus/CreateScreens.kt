/*
 * Builds the game-creation entry screen, which has a template tab driven by a template view model
 * and a custom tab driven by a shared rich-text editor and a game-creation view model, plus small
 * helpers for chips, card colors, asset-type inference and type labels. In the custom flow, the
 * editor's blocks go to the creation view model. When that view model reports a created game id,
 * the route hands an initial feed item to its caller and then consumes the result. Picking a
 * template replaces the whole screen with the details route until it is dismissed. Media editor
 * overlays are driven entirely by fields on the editor state and are drawn above everything else.
 */
package com.zalvinia.nexus

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.feed.presentation.FeedHomeItemUi
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement
import com.zalvinia.nexus.ui.theme.AppColors
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Entry composable that owns all tab, editor, dialog and overlay state for the creation screen and
 * wires both view models to their shells.
 */
@Composable
fun CreateGameEntryRoute(
    onDismiss: () -> Unit,
    onCreatedGameSelected: (FeedHomeItemUi) -> Unit = {},
    onClose: ((CreateCustomMode, String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val appContext = LocalContext.current
    // Starts on the Template tab, so the first frame shows the template grid and the bottom entry
    // button.
    var selectedTab by remember { mutableStateOf(CreateEntryTab.Template) }
    // One editor instance serves both tabs, so the upload panel can insert images into it before
    // switching to Custom, and its content survives tab changes.
    val richEditorState = rememberRichTextEditorState()
    var customMode by remember { mutableStateOf(CreateCustomMode.Image) }
    // While this is non-null, the details route replaces the entire screen.
    var detailTemplate by remember { mutableStateOf<GameTemplate?>(null) }
    // Holds the plain text captured at submit time so that the later created-id effect can still
    // use it once the result arrives.
    var customFinalPrompt by remember { mutableStateOf<String?>(null) }
    val templateListState = rememberLazyGridState()
    // Kept in remember so recompositions reuse the same view model instead of building a new one
    // from the runtime graph.
    val vm = remember { AppRuntimeGraph.createCreateTemplateViewModel() }
    val state by vm.uiState.collectAsStateWithLifecycle()
    val customVm = remember { AppRuntimeGraph.createCreateGameViewModel() }
    val customState by customVm.uiState.collectAsStateWithLifecycle()
    // The Clear action appears only on the Custom tab and only while the editor holds content.
    val showClear = selectedTab == CreateEntryTab.Custom && richEditorState.hasContent
    var showClearConfirm by remember { mutableStateOf(false) }
    // Set by the custom shell through its callback; at 0 the nav-bar scrim below is not composed
    // at all.
    var headerScrimAlpha by remember { mutableFloatStateOf(0f) }
    var uploadPanelOpen by remember { mutableStateOf(false) }
    // The content box below registers itself as the haze source for this state.
    val hazeState = remember { HazeState() }

    // Hides the keyboard, snapshots the final blocks, records their plain text and then starts
    // creation, passing the scene through unchanged: null for a plain send and MakeAlive for the
    // make-alive action.
    val submitCustom: (GameCreationScene?) -> Unit = { scene ->
        richEditorState.dismissKeyboard()
        val blocks = richEditorState.finalBlocks()
        // A blank plain-text rendering leaves the created game without a title.
        customFinalPrompt = blocks.plainText().ifBlank { null }
        customVm.createFromBlocks(blocks.toJsonBlocks(), scene)
    }

    // Keyed on the view model, so preloading runs once for this instance and not on every
    // recomposition.
    LaunchedEffect(vm) { vm.preloadIfNeeded() }
    // Re-runs whenever the created id changes; it builds the feed item from the id and the
    // captured prompt, navigates, and only then tells the view model the result was consumed.
    LaunchedEffect(customState.createdGameId) {
        customState.createdGameId?.let { id ->
            onCreatedGameSelected(
                createdGameInitialItem(appContext, id, customFinalPrompt)
            )
            customVm.consumeCreated()
        }
    }

    // The early return skips everything below, including the upload panel and media overlays. The
    // remembered state above keeps its values, so clearing detailTemplate restores the tab, editor
    // and grid scroll as they were.
    detailTemplate?.let { template ->
        CreateTemplateDetailsRoute(
            template = template,
            onDismiss = { detailTemplate = null },
            onQuickSettingsSaved = { detailTemplate = null },
            modifier = modifier,
        )
        return
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.backgroundPage),
    ) {
        // Bottom padding of 300dp keeps the cropped artwork to the upper part of the page, leaving
        // the page color below it.
        Image(
            painter = painterResource(R.drawable.create_game_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(bottom = 300.dp),
            contentScale = ContentScale.Crop,
        )

        // Status-bar padding applies to the page chrome and content but not to the media overlays
        // drawn later in the outer Box.
        Box(modifier = Modifier.statusBarsPaddingCompat()) {
            if (showClearConfirm) {
                // Confirming clears the editor and closes the dialog; cancelling only closes it.
                CatnipConfirmDialog(
                    AppStrings.Game.deleteThisDraft.get(appContext),
                    AppStrings.Game.deleteDraftMessage.get(appContext),
                    AppStrings.Common.delete.get(appContext),
                    {
                        richEditorState.clear()
                        showClearConfirm = false
                    },
                    { showClearConfirm = false },
                )
            }

            // The 44dp top inset reserves room for the nav bar, which is drawn later on top of
            // this content.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 44.dp)
                    .hazeSource(hazeState),
            ) {
                // Only the selected tab's shell is composed; the template grid state is hoisted
                // above, so its scroll position is not lost while the Custom tab is shown.
                when (selectedTab) {
                    CreateEntryTab.Template -> CreateTemplateShell(
                        state = state,
                        onRefresh = { vm.refresh() },
                        onLoadMore = { vm.loadMore() },
                        onTemplateSelected = { detailTemplate = it },
                        listState = templateListState,
                        modifier = Modifier.fillMaxSize(),
                    )

                    // Sending is disabled while a creation is in flight, which blocks a second
                    // submit of the same draft.
                    CreateEntryTab.Custom -> CreateCustomShell(
                        richEditorState = richEditorState,
                        canSend = richEditorState.hasContent && !customState.isCreating,
                        onSend = { submitCustom(null) },
                        onMakeAlive = { submitCustom(GameCreationScene.MakeAlive) },
                        onHeaderScrimAlphaChanged = { headerScrimAlpha = it },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }

            // Fades the page background in behind the nav bar as the custom editor scrolls.
            if (selectedTab == CreateEntryTab.Custom && headerScrimAlpha > 0f) {
                // The scrim is shifted up by the status-bar height to cover the strip that the
                // parent padding excludes.
                val statusBarHeight = rememberStatusBarHeight()
                val solidHeight = 44.dp + statusBarHeight
                // With a 24dp status bar, solid is 68dp and total is 108dp. The 0.85 alpha then
                // holds down to stop 68/108 ≈ 0.63 and fades to clear over the last 40dp.
                val totalHeight = 40.dp + solidHeight
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(y = -statusBarHeight)
                        .fillMaxWidth()
                        .height(totalHeight)
                        .alpha(headerScrimAlpha)
                        .background(
                            Brush.verticalGradient(
                                0f to AppColors.backgroundPage.copy(alpha = 0.85f),
                                (solidHeight / totalHeight) to AppColors.backgroundPage.copy(alpha = 0.85f),
                                1f to AppColors.backgroundPage.copy(alpha = 0f),
                            )
                        ),
                )
            }

            // The title follows the tab, and the trailing slot shows Clear only under the
            // showClear rule.
            CatnipNavBar(
                Modifier.align(Alignment.TopStart),
                if (selectedTab == CreateEntryTab.Custom) {
                    AppStrings.Game.custom.get(appContext)
                } else {
                    AppStrings.Common.create.get(appContext)
                },
                onBack = onDismiss,
                backgroundColor = Color.Transparent,
            ) {
                if (showClear) {
                    CatnipNavBarTextButton(
                        AppStrings.Common.clear.get(appContext),
                        { showClearConfirm = true },
                        color = AppColors.textTertiary,
                    )
                }
            }

            // The bottom entry button belongs to the Template tab only, and its gradient fades the
            // grid out beneath it.
            if (selectedTab == CreateEntryTab.Template) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                0f to AppColors.backgroundPage.copy(alpha = 0f),
                                0.633f to AppColors.backgroundPage.copy(alpha = 0.7f),
                                1f to AppColors.backgroundPage,
                            )
                        )
                        .navigationBarsPadding()
                        .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 8.dp),
                ) {
                    // The custom action switches tabs directly, while the upload action only opens
                    // the picker panel.
                    CreateEntryButton(
                        label = AppStrings.Game.startYourInteractiveCreation.get(appContext),
                        onCustomClick = { selectedTab = CreateEntryTab.Custom },
                        onUploadClick = { uploadPanelOpen = true },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            if (uploadPanelOpen) {
                // Up to 9 images can be picked. Each is inserted into the editor in the order
                // received, and then the Custom tab is shown so the user sees them.
                UploadImagePanelSheet(
                    onDismiss = { uploadPanelOpen = false },
                    maxCount = 9,
                    onPicked = { images ->
                        images.forEach { richEditorState.insert(it) }
                        selectedTab = CreateEntryTab.Custom
                    },
                )
            }
        }

        // These overlays sit in the outermost Box after all other content, so they cover the whole
        // screen, nav bar included. Image saves apply the edit and closing cancels it.
        richEditorState.editingImage?.let { editingImage ->
            ImageMediaEditorOverlay(
                image = editingImage,
                onSave = richEditorState::applyImageEdit,
                onClose = richEditorState::cancelImageEdit,
            )
        }
        richEditorState.editingVideo?.let { editingVideo ->
            VideoMediaEditorOverlay(
                video = editingVideo,
                onConfirm = richEditorState::applyVideoEdit,
                onDismiss = richEditorState::cancelImageEdit,
            )
        }
        // Opens at startIndex, which must be a valid index into images or the lookup throws.
        // Saving is a no-op here, and choosing uses the caller's handler when one is supplied.
        richEditorState.imageListEditor?.let { listEditor ->
            val editingImage = listEditor.images[listEditor.startIndex]
            ImageMediaEditorOverlay(
                image = editingImage,
                onSave = {},
                onClose = richEditorState::closeImageListEditor,
                blocks = listEditor.images,
                index = listEditor.startIndex,
                onChoose = listEditor.onChoose ?: {
                    // listOfNotNull turns a missing id into an empty report list rather than a
                    // null entry, and the chosen image is still inserted.
                    AppRuntimeGraph.reportAssetUsage(listOfNotNull(it.id))
                    richEditorState.insert(it)
                },
                onDelete = listEditor.onDelete,
            )
        }
        // Same pattern for videos, except that selection always reports usage and inserts the
        // chosen video, since no caller handler is consulted.
        richEditorState.videoListEditor?.let { listEditor ->
            val editingVideo = listEditor.videos[listEditor.startIndex]
            VideoMediaEditorOverlay(
                video = editingVideo,
                onConfirm = {},
                onDismiss = richEditorState::closeVideoListEditor,
                videos = listEditor.videos,
                selectedIndex = listEditor.startIndex,
                onVideoSelected = {
                    AppRuntimeGraph.reportAssetUsage(listOfNotNull(it.id))
                    richEditorState.insert(it)
                },
            )
        }
    }
}

// ===== Generic controls =====

@Composable
fun CreateActionChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Pill-shaped chip: the 17dp radius is half the 34dp height. Selected chips use a solid
    // primary fill with white text, and unselected ones use translucent white with a weak stroke.
    Box(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(17.dp))
            .background(if (selected) AppColors.textPrimary else AppColors.white.copy(alpha = 0.86f))
            .border(
                0.5.dp,
                if (selected) AppColors.textPrimary else AppColors.strokeWeak,
                RoundedCornerShape(17.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) AppColors.white else AppColors.textSecondary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Only non-whitespace counts, so "   " returns false and " a " returns true.
 */
fun canSubmitCreatePrompt(prompt: String): Boolean = prompt.trim().isNotEmpty()

/** Picks a stable pastel color for a template card from its [id]. */
fun createTemplateCardColor(id: String): Color {
    val palette = listOf(
        Color(0xFFD9F99D),
        Color(0xFFBAE6FD),
        Color(0xFFFBCFE8),
        Color(0xFFFDE68A),
        Color(0xFFE9D5FF),
        Color(0xFFA7F3D0),
    )
    // floorMod keeps the index non-negative for negative hash codes. For example, a hash of -7
    // with 6 colors gives index 5, whereas % would give -1 and throw.
    return palette[Math.floorMod(id.hashCode(), palette.size)]
}

fun GameTemplateAssetRequirement.preferredUserAssetType(): UserAssetType {
    // Both URLs are joined and lowercased with the root locale, so extension matching ignores case
    // on every device locale.
    val urls = listOf(assetUrl, coverUrl).joinToString(" ").lowercase(Locale.ROOT)
    // This is a substring test anywhere in either URL, so "clip.MP4" yields Video, and any URL
    // without one of these four extensions falls back to Photo.
    return if (listOf(".mp4", ".mov", ".webm", ".m4v").any { urls.contains(it) }) {
        UserAssetType.Video
    } else {
        UserAssetType.Photo
    }
}

// ===== Source display helpers =====

val UserAssetType.assetTypeLabel: String
    get() = when (this) {
        // The three video variants share one label. Every type not listed here, including ones
        // added later, falls through to "Image".
        UserAssetType.Video, UserAssetType.AiVideo, UserAssetType.CommentVideo -> "Video"
        UserAssetType.Audio -> "Audio"
        UserAssetType.Meme -> "Meme"
        else -> "Image"
    }
