/*
 * Builds the input areas for a game chat screen in Compose: a simple text bar, a rich composer
 * with a send/stop button and asset tabs, the inline asset panel the composer opens, and a
 * make-a-copy button bar. None of these composables keeps the chat content itself; callers pass in
 * text, flags and callbacks and receive submissions back. The composer holds local UI state for
 * which asset tab is open and whether an image or video make screen has been pushed on top of it.
 * InlineAssetPanel gets that state as plain flags and reports navigation back through its push,
 * pop and close callbacks. Every asset the panel hands back is inserted into the shared editor
 * state, and then the whole panel closes.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.MakeAssetMode
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.serialization.json.JsonElement

/**
 * The bar keeps no state of its own. The field shows the caller's text and sends each edit through
 * onTextChanged, so the caller must hoist and update the text, or typing will have no visible
 * effect.
 */
@Composable
fun GameChatInputBar(
    text: String,
    enabled: Boolean,
    onTextChanged: (String) -> Unit,
    onAddSound: () -> Unit,
    onSubmit: () -> Unit,
) {
    // Submitting needs both enabled and non-blank text. Whitespace-only text such as "  " counts
    // as blank, so neither the keyboard Send action nor the arrow button fires for it.
    val canSubmit = enabled && text.isNotBlank()

    val context = LocalContext.current
    // The column is laid out top to bottom: a thin divider, then a row with the add button, the
    // text field and the send button.
    Column(modifier = Modifier.fillMaxWidth().background(AppColors.backgroundPage)) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = AppColors.strokeWeak,
        )
        // The fixed 64dp row minus 8dp of vertical padding leaves 48dp, which holds the 44dp
        // controls. The field is also fixed at 44dp tall regardless of maxLines = 3, so extra
        // lines never make the bar taller.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Left: plus + sound.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(AppColors.backgroundSecondary)
                    .clickable(enabled = enabled) { onAddSound() },
                contentAlignment = Alignment.Center,
            ) {
                // The plus button's click is gated by enabled alone, not by canSubmit, so it still
                // works while the field is empty.
                CatnipIcon(
                    type = TabIconType.Plus,
                    modifier = Modifier.size(20.dp),
                    tint = AppColors.textPrimary,
                )
            }

            // Middle: text field.
            BasicTextField(
                value = text,
                onValueChange = onTextChanged,
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(AppColors.white)
                    .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(22.dp))
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                enabled = enabled,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = AppColors.textPrimary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { if (canSubmit) onSubmit() }),
                singleLine = false,
                maxLines = 3,
                decorationBox = { inner ->
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
                        // The placeholder is shown only while the text is blank. Its wording
                        // depends on enabled: a disabled bar shows the generating string instead
                        // of the prompt.
                        if (text.isBlank()) {
                            Text(
                                text = if (enabled) {
                                    AppStrings.Game.tellCatnipWhatToChange.get(context)
                                } else {
                                    AppStrings.Game.generating.get(context)
                                },
                                color = AppColors.textSecondary.copy(alpha = 0.6f),
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // The inner field is drawn after the placeholder so typed text sits on top
                        // of it. A decoration box must call this exactly once, or the editable
                        // text will not render.
                        inner()
                    }
                },
            )

            // Right: send arrow.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(
                        if (canSubmit) AppColors.brandPrimary else AppColors.backgroundSecondary,
                    )
                    .clickable(enabled = canSubmit) { onSubmit() },
                contentAlignment = Alignment.Center,
            ) {
                // Both the circle colour and the chevron tint follow canSubmit, so the disabled
                // look always matches the click gate set on this box.
                CatnipIcon(
                    type = TabIconType.ChevronRight,
                    modifier = Modifier.size(22.dp),
                    tint = if (canSubmit) AppColors.textPrimary else AppColors.textSecondary,
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Rich text box with a send/stop button, a row of asset tabs and an inline
// asset panel for the selected tab.
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun GameChatComposer(
    enabled: Boolean,
    isGenerating: Boolean,
    isStopping: Boolean,
    onStop: () -> Unit,
    onSubmitBlocks: (List<JsonElement>, String) -> Unit,
    editorState: RichTextEditorState = rememberRichTextEditorState(),
) {
    val context = LocalContext.current
    // When this is null, no panel is shown. Otherwise it names the asset tab whose inline panel
    // sits below the tab row.
    var activePanel by remember { mutableStateOf<CreateAssetTab?>(null) }
    // These two flags mark a make screen pushed over the Image or Video tab. Every tab tap, focus
    // change and close resets both, so a stale make screen never reappears under a different tab.
    var pushedMakeImage by remember { mutableStateOf(false) }
    var pushedMakeVideo by remember { mutableStateOf(false) }

    // canSend ignores isGenerating. The button logic below checks generation separately, so a
    // non-empty editor still cannot be sent while generating.
    val canSend = editorState.hasContent && enabled

    // This effect is keyed on focus. When the editor gains focus while a panel is open, it closes
    // the panel and clears both make flags. That mirrors the tab tap, which dismisses the keyboard
    // before opening a panel. Losing focus leaves the panel as it is.
    LaunchedEffect(editorState.isFocused) {
        if (editorState.isFocused && activePanel != null) {
            activePanel = null
            pushedMakeImage = false
            pushedMakeVideo = false
        }
    }

    // The column stacks three parts: the editor box, the row of asset tabs, and the optional
    // inline panel.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The box grows with the editor from 52dp up to a 200dp cap. The editor's 44dp end padding
        // keeps text clear of the 40dp button aligned to the bottom-end corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp, max = 200.dp)
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AppColors.backgroundPage)
                .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(24.dp))
                .padding(start = 16.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            RichTextEditor(
                state = editorState,
                placeholder = AppStrings.Game.whatWouldYouChange.get(context),
                modifier = Modifier.fillMaxWidth().padding(end = 44.dp),
                style = MaterialTheme.typography.bodyLarge.copy(color = AppColors.textPrimary),
            )

            // Send button bottom-right while idle; while generating it shows a stop
            // square, or a spinner once stopping.
            val stopping = isGenerating && isStopping
            // stopping is true only while a generation runs and a stop has been requested. active
            // sets only the idle alpha. For example, with an empty editor and no generation,
            // canSend and isGenerating are both false, so the button shows brand colour at 0.4
            // alpha and gets no click handler.
            val active = canSend || isGenerating
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        if (isGenerating) AppColors.textPrimary
                        else AppColors.brandPrimary.copy(alpha = if (active) 1f else 0.4f),
                    )
                    .then(
                        when {
                            // While generating, one tap requests a stop. Once stopping is true,
                            // this branch no longer matches and the else branch adds no click, so
                            // repeated taps do nothing until generation ends.
                            isGenerating && !stopping -> Modifier.clickable { onStop() }
                            !isGenerating && canSend -> Modifier.clickable {
                                if (canSend) {
                                    // The blocks are read once and handed to the caller both as
                                    // JSON blocks and as plain text. Both conversions run before
                                    // clear() empties the editor.
                                    val blocks = editorState.finalBlocks()
                                    onSubmitBlocks(blocks.toJsonBlocks(), blocks.plainText())
                                    editorState.clear()
                                }
                            }
                            else -> Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // stopping implies isGenerating, so it must be tested first. Otherwise the stop
                // square would hide the spinner. Once generation is over, the send arrow is shown.
                when {
                    stopping -> CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = AppColors.white,
                        strokeWidth = 2.dp,
                    )
                    isGenerating -> Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(AppColors.white),
                    )
                    else -> CatnipIcon(
                        type = TabIconType.ArrowUpFill,
                        modifier = Modifier.size(24.dp),
                        tint = AppColors.textPrimary,
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each CreateAssetTab entry gets one chip of equal width. Tapping a chip hides the
            // keyboard, clears both make flags and opens that tab. Tapping the tab that is already
            // open resets it to its root screen rather than closing it.
            CreateAssetTab.entries.forEach { tab ->
                RemixToolChip(
                    label = tab.title(context),
                    icon = tab.icon,
                    onClick = {
                        editorState.dismissKeyboard()
                        pushedMakeImage = false
                        pushedMakeVideo = false
                        activePanel = tab
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // The panel height is half the screen height in dp; for example, an 800dp screen gives a
        // 400dp panel. The callbacks work as follows: each push sets one make flag, pop clears
        // both, and close clears the tab and both flags.
        activePanel?.let { panel ->
            InlineAssetPanel(
                tab = panel,
                isImageMake = pushedMakeImage,
                isVideoMake = pushedMakeVideo,
                editorState = editorState,
                onPushMakeImage = {
                    pushedMakeImage = true
                },
                onPushMakeVideo = {
                    pushedMakeVideo = true
                },
                onPopMake = {
                    pushedMakeImage = false
                    pushedMakeVideo = false
                },
                onClosePanel = {
                    activePanel = null
                    pushedMakeImage = false
                    pushedMakeVideo = false
                },
                modifier = Modifier
                    .padding(top = 8.dp)
                    .height(LocalConfiguration.current.screenHeightDp.dp * 0.5f),
            )
        }
    }
}

/**
 * The panel keeps no state of its own. Its header and body are picked from tab plus the two make
 * flags, and the flags take priority over the tab. All navigation goes back through the callbacks,
 * so the caller's state decides what is shown next.
 */
@Composable
fun InlineAssetPanel(
    tab: CreateAssetTab,
    isImageMake: Boolean,
    isVideoMake: Boolean,
    editorState: RichTextEditorState,
    onPushMakeImage: () -> Unit,
    onPushMakeVideo: () -> Unit,
    onPopMake: () -> Unit,
    onClosePanel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Only the top corners are rounded.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(AppColors.backgroundPage),
    ) {
        // The 48dp header holds three parts: a back button at the start when a make screen is
        // pushed, a centred title, and a close button at the end.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The back button appears only while a make flag is set. At the tab's root screen
            // there is nothing to pop.
            if (isImageMake || isVideoMake) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable(onClick = onPopMake),
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(
                        type = TabIconType.ChevronLeft,
                        modifier = Modifier.size(22.dp),
                        tint = AppColors.textPrimary,
                    )
                }
            }
            Text(
                text = when {
                    // Image is checked before video, both here and in the body below, so image
                    // wins if both flags are ever set.
                    isImageMake -> AppStrings.Game.makeImage.get(context)
                    isVideoMake -> AppStrings.Game.makeVideo.get(context)
                    else -> tab.title(context)
                },
                modifier = Modifier.align(Alignment.Center),
                color = AppColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Close reports to the caller. In the composer, that clears the open tab and both make
            // flags together.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onClosePanel),
                contentAlignment = Alignment.Center,
            ) {
                CatnipIcon(
                    type = TabIconType.XMark,
                    modifier = Modifier.size(20.dp),
                    tint = AppColors.textPrimary,
                )
            }
        }

        when {
            // A finished make screen inserts its result into the editor and then closes the whole
            // panel, rather than popping back to the tab's root.
            isImageMake -> {
                MakeAssetPanelContent(
                    initialMode = MakeAssetMode.Image,
                    onInsert = {
                        editorState.insert(it)
                        onClosePanel()
                    },
                )
            }

            isVideoMake -> {
                MakeAssetPanelContent(
                    initialMode = MakeAssetMode.Video,
                    onInsert = {
                        editorState.insert(it)
                        onClosePanel()
                    },
                )
            }

            else -> when (tab) {
                // The Image and Video tabs share one upload view. They differ only in isVideo and
                // in which push callback the make button triggers.
                CreateAssetTab.Image -> CreateUploadPanelContent(
                    editorState = editorState,
                    onMakeInCatnip = onPushMakeImage,
                    onDone = {
                        editorState.insert(it)
                        onClosePanel()
                    },
                    isVideo = false,
                )

                // Sounds has no make screen. Its insert callback goes straight into the editor,
                // then closes the panel.
                CreateAssetTab.Sounds -> CreateSoundsPanelContent(
                    onInsertBlock = {
                        editorState.insert(it)
                        onClosePanel()
                    },
                )

                CreateAssetTab.Video -> CreateUploadPanelContent(
                    editorState = editorState,
                    onMakeInCatnip = onPushMakeVideo,
                    onDone = {
                        editorState.insert(it)
                        onClosePanel()
                    },
                    isVideo = true,
                )
            }
        }
    }
}

/**
 * The button is disabled while loading or when a copy is not allowed. Loading is also passed
 * through so the button can show its busy state. Padding adds the navigation bar inset plus 16dp
 * horizontal and 10dp vertical space.
 */
@Composable
fun GameChatMakeCopyBar(
    isLoading: Boolean,
    canMakeCopy: Boolean,
    onMakeCopy: () -> Unit,
) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        AppButton(
            text = AppStrings.Game.makeACopy.get(context),
            onClick = onMakeCopy,
            modifier = Modifier
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            variant = AppButtonVariant.Primary,
            size = AppButtonSize.L,
            enabled = canMakeCopy && !isLoading,
            loading = isLoading,
        )
    }
}
