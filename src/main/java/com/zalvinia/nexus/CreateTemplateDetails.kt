/*
 * Shows a template's details and creates a game from it. The route gets a view model for the
 * template id, loads the full template, and renders the loaded version or the one passed in until
 * then. A local map links each slot's input key to the asset picked for it. A nullable slot value
 * opens SlotMediaPicker over the page, and a pick fills the map. The Use button sends the bound
 * inputs to the view model. When a created session appears, it is consumed before
 * onQuickSettingsSaved runs. TemplateCoverVideo shows the poster above a TextureView until its
 * ready flag turns true.
 */
package com.zalvinia.nexus

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * A template's details: its cover and one slot per asset it needs. Filling the slots and tapping
 * use creates a game from the template; [onQuickSettingsSaved] follows once it is created.
 */
@Composable
fun CreateTemplateDetailsRoute(
    template: GameTemplate,
    onDismiss: () -> Unit,
    onQuickSettingsSaved: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keying on template.id gives a fresh view model, and fresh bindings, when the route is reused
    // for another template.
    val viewModel = remember(template.id) { AppRuntimeGraph.createGameTemplateDetailsViewModel(template) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The passed template is used until the loaded one arrives, so the title, cover and slots show
    // without waiting.
    val shown = state.template ?: template
    // Chosen asset per slot input key.
    val bindings = remember(template.id) { mutableStateMapOf<String, UserAsset>() }
    // The open slot is not keyed on the template id, so it is cleared only by a pick or a dismiss.
    var pickingSlot by remember { mutableStateOf<GameTemplateAssetRequirement?>(null) }

    LaunchedEffect(template.id) { viewModel.load(template.id) }
    // The session is consumed before the callback, so a recomposition or a relaunch of this effect
    // with the same value does not report it twice.
    LaunchedEffect(state.createdSession) {
        if (state.createdSession != null) {
            viewModel.consumeCreatedSession()
            onQuickSettingsSaved()
        }
    }

    Box(modifier = modifier.fillMaxSize().background(AppColors.backgroundPage)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPaddingCompat()) {
            CatnipNavBar(title = shown.title ?: AppStrings.Game.template.get(context), onBack = onDismiss)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                TemplateCoverVideo(
                    videoUrl = shown.coverMedia?.videoUrl,
                    coverUrl = shown.coverMedia?.posterUrl ?: shown.coverUrl,
                    backgroundHex = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3f / 4f)
                        .clip(RoundedCornerShape(20.dp))
                        .background(createTemplateCardColor(shown.id)),
                )
                // A null or blank description leaves no empty text between the cover and the
                // slots.
                shown.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                }
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A chip is selected while the picker is open for its slot. Both binding
                    // arguments come from the same map lookup, so the tick and the preview always
                    // agree.
                    shown.assetRequirements.forEach { requirement ->
                        TemplateRequirementChip(
                            requirement = requirement,
                            selected = pickingSlot?.inputKey == requirement.inputKey,
                            hasBinding = bindings[requirement.inputKey] != null,
                            boundAsset = bindings[requirement.inputKey],
                            onClick = { pickingSlot = requirement },
                        )
                    }
                }
                state.createError?.let { Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall) }
            }
            // Only bound slots become inputs. Since the button is enabled only when every slot is
            // bound, a press sends one input per requirement. Example: two bound slots send two
            // GameTemplateAssetInput values. A template with no requirements passes the all check
            // and sends an empty list.
            AppButton(
                onClick = {
                    viewModel.createFromTemplate(
                        shown.id,
                        shown.assetRequirements.mapNotNull { req ->
                            bindings[req.inputKey]?.let { GameTemplateAssetInput(req.inputKey, it.assetId) }
                        },
                    )
                },
                modifier = Modifier.navigationBarsPadding().padding(16.dp),
                text = AppStrings.Game.use.get(context),
                size = AppButtonSize.L,
                enabled = shown.assetRequirements.all { bindings[it.inputKey] != null } && !state.isCreating,
                loading = state.isCreating,
                fillWidth = true,
            )
        }
        // The picker is drawn after the page column, so it sits on top. A pick reports usage,
        // replaces any earlier asset in that slot, and closes the picker.
        pickingSlot?.let { slot ->
            SlotMediaPicker(
                isVideo = slot.preferredUserAssetType() == UserAssetType.Video,
                onPicked = { asset ->
                    AppRuntimeGraph.reportAssetUsage(listOf(asset.assetId))
                    bindings[slot.inputKey] = asset
                    pickingSlot = null
                },
                onDismiss = { pickingSlot = null },
            )
        }
    }
}

/** One slot of a template: the asset it shows now and a mark once the user has chosen one. */
@Composable
fun TemplateRequirementChip(
    requirement: GameTemplateAssetRequirement,
    selected: Boolean,
    hasBinding: Boolean,
    onClick: () -> Unit,
    boundAsset: UserAsset? = null,
) {
    val context = LocalContext.current
    // The slot's preferred asset type decides both the label and, in the route, which media the
    // picker shows.
    val isVideo = requirement.preferredUserAssetType() == UserAssetType.Video
    Column(
        modifier = Modifier.width(96.dp).clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A selected or bound slot gets a 2 dp brand border. Otherwise it gets a hairline stroke.
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(AppColors.backgroundSubtle)
                .border(
                    if (selected || hasBinding) 2.dp else 0.5.dp,
                    if (selected || hasBinding) AppColors.brandPrimary else AppColors.strokeWeak,
                    RoundedCornerShape(14.dp),
                ),
        ) {
            // The chosen asset's preview replaces the requirement's own cover, and inputKey is the
            // image description.
            RemoteRasterImage(boundAsset?.previewImageUrl ?: requirement.coverUrl, requirement.inputKey, Modifier.fillMaxSize())
            CatnipIcon(
                if (hasBinding) TabIconType.Tick else TabIconType.Replace,
                Modifier.align(Alignment.BottomEnd).padding(6.dp).size(16.dp),
                tint = AppColors.white,
            )
        }
        Text(
            (if (isVideo) AppStrings.Game.chooseVideo else AppStrings.Common.photos).get(context),
            color = AppColors.textSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * A looping muted cover video over its poster; the poster stays until the first frame is drawn.
 * Without a video URL only the poster shows.
 */
@Composable
fun TemplateCoverVideo(
    videoUrl: String?,
    coverUrl: String?,
    backgroundHex: String?,
    modifier: Modifier = Modifier,
) {
    // parseColor throws on a malformed string, so runCatching turns any bad hex into no background
    // instead of a crash.
    val background = backgroundHex?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
    // Keyed on videoUrl, so a new URL brings the poster back until that video is ready.
    val ready = remember(videoUrl) { mutableStateOf(false) }
    Box(modifier = modifier.then(if (background != null) Modifier.background(background) else Modifier)) {
        if (!videoUrl.isNullOrBlank()) {
            // The factory runs once per view. The ready holder is handed to
            // TemplateCoverVideoListener together with the URL.
            AndroidView(
                factory = { ctx ->
                    TextureView(ctx).apply { surfaceTextureListener = TemplateCoverVideoListener(ctx, videoUrl, ready) }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The poster is composed after the TextureView, so it draws over it for as long as ready
        // is false.
        if (!ready.value) {
            RemoteRasterImage(coverUrl, null, Modifier.fillMaxSize())
        }
    }
}
