/*
 * Builds the create area: an entry button, the template tab with pull-to-refresh and paging, and
 * the custom tab. The template tab pages through the grid's LazyGridState: a derived near-end flag
 * starts onLoadMore once the other loading flags allow it. The custom tab keeps two pieces of
 * local state, the open asset panel and whether its make screen is pushed. The tab chips, the
 * inline panel and its callbacks all read and write those two values. Dictation state lives in
 * three MutableState flags. Both the direct path and the permission result path pass these same
 * flags around, and onMicPermissionResult starts the recognizer and writes each transcript into
 * the editor.
 */
package com.zalvinia.nexus

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.presentation.CreateTemplateUiState
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.CatnipPullRefresh
import com.zalvinia.nexus.ui.theme.AppColors

/** What a custom creation starts from. */
enum class CreateCustomMode {
    /**
     * Image is the only mode, so a when over this enum needs just one branch.
     */
    Image,
}

/** The create entry's main action, with a side button that starts from the user's photos. */
@Composable
fun CreateEntryButton(
    label: String,
    onCustomClick: () -> Unit,
    onUploadClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the main button all the width left after the fixed 52 dp circle and the
        // 8 dp gap.
        AppButton(
            onClick = onCustomClick,
            modifier = Modifier.weight(1f),
            text = label,
            size = AppButtonSize.L,
            fillWidth = true,
        )
        // The circle has only an icon, so the semantics below give screen readers a label for it.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(AppColors.white)
                .border(0.5.dp, AppColors.strokeWeak, CircleShape)
                .clickable(onClick = onUploadClick)
                .semantics { contentDescription = AppStrings.Game.startWithYourPhotos.get(context) },
            contentAlignment = Alignment.Center,
        ) {
            CatnipIcon(type = TabIconType.ImagePlus, modifier = Modifier.size(22.dp))
        }
    }
}

/** The template tab: a two-column grid of templates, refreshed by pulling and paged at the end. */
@Composable
fun CreateTemplateShell(
    state: CreateTemplateUiState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onTemplateSelected: (GameTemplate) -> Unit,
    listState: LazyGridState,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The next page is asked for once the last cell comes within four cells of view.
    val nearEnd by remember(listState) {
        derivedStateOf {
            // With nothing visible, last falls back to 0. Example: with 20 cells and cell 16
            // visible, 16 >= 20 - 4 is true. An empty grid also counts as near the end, so the
            // load guard below also checks that templates is not empty. totalItemsCount includes
            // the loading-more cell while it is shown.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 4
        }
    }
    // The effect runs again when nearEnd flips, when hasMore changes, or when the template count
    // grows. If a new page arrives while the user is still near the end, the next page is
    // requested right away. The loading flags are read when the effect runs; they are not keys.
    LaunchedEffect(nearEnd, state.hasMore, state.templates.size) {
        if (nearEnd && state.hasMore && state.templates.isNotEmpty() && !state.isLoadingMore && !state.isRefreshing) {
            onLoadMore()
        }
    }
    CatnipPullRefresh(
        isRefreshing = state.isRefreshing && state.templates.isNotEmpty(),
        onRefresh = onRefresh,
        modifier = modifier,
    ) {
        when {
            // && binds tighter than ||. The loader shows while an empty list is refreshing, or
            // before any page has loaded when there is no error. Example: page 0 with error null
            // shows the loader; page 0 with an error falls through to the empty state.
            state.templates.isEmpty() && (state.isRefreshing || state.page == 0 && state.error == null) ->
                CatnipLoader(modifier = Modifier.align(Alignment.Center))
            // The error message, when there is one, becomes the empty-state title. Retry runs the
            // same onRefresh that a pull does.
            state.templates.isEmpty() -> CatnipEmptyState(
                modifier = Modifier.align(Alignment.Center),
                title = state.error ?: AppStrings.Game.nothingHereYet.get(context),
                buttonText = AppStrings.Common.retry.get(context),
                onButtonClick = onRefresh,
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                state = listState,
                modifier = Modifier.fillMaxSize(),
                // The bottom padding keeps the last row clear of the entry button.
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 120.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Templates are keyed by id so scroll position and cell state survive when pages
                // are added.
                items(state.templates, key = { it.id }) { template ->
                    CreateTemplateCard(template, onClick = { onTemplateSelected(template) })
                }
                if (state.isLoadingMore) {
                    // The loading cell spans both columns, so it sits on its own row under the
                    // last templates.
                    item(key = "loading-more", span = { GridItemSpan(2) }) {
                        Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                            CatnipLoader(size = 28.dp, catSize = 16.dp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One template cell. The fill color comes from the template id, so a template keeps the same color
 * across recompositions and pages.
 */
@Composable
private fun CreateTemplateCard(template: GameTemplate, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(createTemplateCardColor(template.id))
            .clickable(onClick = onClick),
    ) {
        // The poster URL from coverMedia wins, and coverUrl is used only when it is missing. The
        // 3:4 ratio keeps every card the same height within a row.
        RemoteRasterImage(
            template.coverMedia?.posterUrl ?: template.coverUrl,
            template.title,
            Modifier.fillMaxWidth().aspectRatio(3f / 4f),
        )
        // A null title becomes an empty string, so the text still takes up its line and the card
        // height does not change.
        Text(
            template.title.orEmpty(),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            color = AppColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The custom tab: the rich prompt editor with the asset tabs, dictation where the platform has a
 * recognizer, and the two ways to submit.
 */
@Composable
fun CreateCustomShell(
    richEditorState: RichTextEditorState,
    canSend: Boolean,
    onSend: () -> Unit,
    onMakeAlive: () -> Unit,
    onHeaderScrimAlphaChanged: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // The scrim behind the nav bar fades in over the first 40 px of scrolling.
    LaunchedEffect(scrollState.value) {
        // Example: a 20 px scroll gives an alpha of 0.5, and anything from 40 px on is clamped to
        // 1. The effect is keyed on the scroll value, so it runs again on every pixel of change.
        onHeaderScrimAlphaChanged((scrollState.value / 40f).coerceIn(0f, 1f))
    }
    // A null activePanel means no panel is open. pushedMake records whether the open image or
    // video panel is showing its make screen instead of its asset list.
    var activePanel by remember { mutableStateOf<CreateAssetTab?>(null) }
    var pushedMake by remember { mutableStateOf(false) }

    // The recognizer is built once from the application context, so it does not hold on to the
    // activity.
    val speechRecognizer = remember { CatnipSpeechRecognizer(context.applicationContext) }
    // micState keeps the last permission answer. listeningState drives the mic tint and the stop
    // toggle. transcriptState becomes true once a result has been inserted.
    val micState = remember { mutableStateOf(false) }
    val listeningState = remember { mutableStateOf(false) }
    val transcriptState = remember { mutableStateOf(false) }
    // The effect is keyed on the single remembered recognizer. Its dispose step is what
    // SpeechRecognizerStopEffect returns, and it runs when this shell leaves composition.
    DisposableEffect(speechRecognizer) { SpeechRecognizerStopEffect(speechRecognizer) }
    // The callback is remembered once, so the launcher keeps one instance tied to these same
    // editor, recognizer and flag holders.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        remember { CreateCustomScreensBooleanCallback(richEditorState, speechRecognizer, micState, listeningState, transcriptState) },
    )

    // The editor column takes all the height left over and scrolls on its own. The chips, the
    // optional 320 dp panel and the buttons stay pinned below it.
    Column(modifier = modifier) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            RichTextEditor(
                state = richEditorState,
                placeholder = AppStrings.Game.startYourInteractiveCreation.get(context),
                modifier = Modifier.fillMaxWidth().heightIn(min = 240.dp),
                style = MaterialTheme.typography.bodyLarge.copy(color = AppColors.textPrimary),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A chip tap hides the keyboard, resets pushedMake so the panel opens at its list, and
            // shows that tab. Tapping a different chip swaps the panel in place.
            CreateAssetTab.entries.forEach { tab ->
                RemixToolChip(
                    label = tab.title(context),
                    icon = tab.icon,
                    onClick = {
                        richEditorState.dismissKeyboard()
                        pushedMake = false
                        activePanel = tab
                    },
                    modifier = Modifier.weight(1f),
                )
            }
            // The mic button is left out entirely when the recognizer reports that it is
            // unavailable.
            if (speechRecognizer.isAvailable) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(if (listeningState.value) AppColors.brandPrimary else AppColors.white)
                        .border(0.5.dp, AppColors.strokeWeak, CircleShape)
                        .clickable {
                            // A tap while listening stops dictation. Otherwise, if permission is
                            // already granted, it starts at once through the same handler the
                            // permission callback would use. If not, it asks for RECORD_AUDIO.
                            if (listeningState.value) {
                                speechRecognizer.stop()
                                listeningState.value = false
                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                onMicPermissionResult(richEditorState, speechRecognizer, micState, listeningState, transcriptState, true)
                            } else {
                                permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(type = TabIconType.Microphone, modifier = Modifier.size(18.dp))
                }
            }
        }
        // The make flags are true only when the pushed state matches the open tab. Either push
        // callback sets the same flag, and closing the panel clears both values so the next chip
        // tap starts fresh.
        activePanel?.let { panel ->
            InlineAssetPanel(
                tab = panel,
                isImageMake = pushedMake && panel == CreateAssetTab.Image,
                isVideoMake = pushedMake && panel == CreateAssetTab.Video,
                editorState = richEditorState,
                onPushMakeImage = { pushedMake = true },
                onPushMakeVideo = { pushedMake = true },
                onPopMake = { pushedMake = false },
                onClosePanel = {
                    activePanel = null
                    pushedMake = false
                },
                modifier = Modifier.height(320.dp),
            )
        }
        // Both submit buttons are gated on canSend. navigationBarsPadding keeps them above the
        // system navigation bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppButton(
                onClick = onMakeAlive,
                modifier = Modifier.weight(1f),
                text = AppStrings.Game.startWithYourPhotos.get(context),
                variant = AppButtonVariant.Secondary,
                size = AppButtonSize.L,
                enabled = canSend,
                fillWidth = true,
            )
            AppButton(
                onClick = onSend,
                modifier = Modifier.weight(1f),
                text = AppStrings.Common.create.get(context),
                size = AppButtonSize.L,
                enabled = canSend,
                fillWidth = true,
            )
        }
    }
}

/**
 * The microphone permission answer: when granted, dictation starts and the transcript is inserted
 * into the editor as text.
 */
internal fun onMicPermissionResult(
    editorState: RichTextEditorState,
    speechRecognizer: CatnipSpeechRecognizer,
    micState: MutableState<Boolean>,
    listeningState: MutableState<Boolean>,
    transcriptState: MutableState<Boolean>,
    granted: Boolean,
) {
    // The answer is recorded even when it is a denial, and a denial returns before any listening
    // state changes.
    micState.value = granted
    if (!granted) return
    // The transcript flag is cleared and listening is set before start, so the mic shows as active
    // before any recognizer callback arrives.
    transcriptState.value = false
    listeningState.value = true
    // Each result is inserted as its own text block at the editor's current position. onEnd only
    // clears the listening flag, which returns the mic to white.
    speechRecognizer.start(
        onResult = { text ->
            editorState.insert(RichContentBlock.Text(text))
            transcriptState.value = true
        },
        onEnd = { listeningState.value = false },
    )
}
