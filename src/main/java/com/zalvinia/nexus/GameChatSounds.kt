/*
 * Shows a bottom-sheet sound picker with FX and Music tabs that lists the selected tab's items
 * from a view model, previews sounds and returns the chosen one. SoundsPanel gets the view model
 * from AppRuntimeGraph, starts loading once, and shares one MediaPlayer across every row for
 * previews. Tapping a row goes through togglePlay, which tracks the previewing asset in
 * playingAssetId, while the Use button stops and resets the player and passes the asset to onUse.
 * SoundRow maps a SoundAsset onto the generic SoundListRow, which draws the thumbnail or a
 * placeholder, the title, a source label and an m:ss duration. The player is released when the
 * panel leaves composition, so the player and playingAssetId live only as long as the panel.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.SoundAsset
import com.zalvinia.nexus.game.presentation.SoundTab
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Fills the screen with a dim scrim and a sheet 60% of its height at the bottom. A tap on the
 * scrim calls onDismiss.
 */
@Composable
fun SoundsPanel(
    onDismiss: () -> Unit,
    onUse: (SoundAsset) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one view model for as long as the panel stays composed, so recomposition
    // never builds a new one. Leaving composition and coming back creates a fresh instance.
    val viewModel = remember { AppRuntimeGraph.createSoundsViewModel() }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the view model instance, so load runs once per instance and not on every
    // recomposition.
    LaunchedEffect(viewModel) {
        viewModel.load()
    }
    // Holds the assetId being previewed, or null when nothing plays. Each row compares against it
    // to choose its highlight and icon.
    var playingAssetId by remember { mutableStateOf<String?>(null) }
    // A single player for all rows, so starting a new preview resets the old one and only one
    // sound plays at a time.
    val player = remember { MediaPlayer() }

    // Keyed on Unit, so the release runs exactly once, when the panel leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            player.release()
        }
    }

    // The view model decides which tab's list this is. Tapping a tab changes selectedTab and,
    // through uiState, this list.
    val items = uiState.currentItems
    val panelInteractionSource = remember { MutableInteractionSource() }

    // Tapping the row that is already playing stops and clears it. Any other row resets the player
    // and starts preparing the new URL. playingAssetId is set right away, before preparation
    // finishes, so the row shows as selected while it buffers. A call that throws inside
    // runCatching clears the selection.
    fun togglePlay(asset: SoundAsset) {
        runCatching {
            if (playingAssetId == asset.assetId) {
                player.stop(); player.reset(); playingAssetId = null
            } else {
                // setDataSource is accepted only in the idle state, and reset returns the player
                // there from any earlier state, including a preview still playing.
                player.reset()
                player.setDataSource(asset.assetUrl)
                player.setOnPreparedListener { it.start() }
                // Clears the selection when a preview plays to its end, so the row goes back to
                // the play icon.
                player.setOnCompletionListener { playingAssetId = null }
                player.prepareAsync()
                playingAssetId = asset.assetId
            }
        }.onFailure { playingAssetId = null }
    }

    // Dim scrim — tap outside to close
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.overlayWeak)
            .clickable(indication = null, interactionSource = panelInteractionSource) { onDismiss() },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The empty click handler below makes taps inside the sheet land on the sheet, so they
        // never reach the scrim's dismiss handler.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(AppColors.backgroundPage)
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = {})
                .navigationBarsPadding(),
        ) {
            // A 36×4 dp pill drawn as a visual handle. It has no drag behaviour.
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .align(Alignment.CenterHorizontally)
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(AppColors.strokeSubtle),
            )

            // FX / Music tabs
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The highlight comes from uiState.selectedTab, so it changes only once the view
                // model's state updates after selectTab.
                ProfileContentTab(
                    title = AppStrings.Game.fxSounds.get(context),
                    selected = uiState.selectedTab == SoundTab.Fx,
                    onClick = { viewModel.selectTab(SoundTab.Fx) },
                )
                ProfileContentTab(
                    title = AppStrings.Game.music.get(context),
                    selected = uiState.selectedTab == SoundTab.Music,
                    onClick = { viewModel.selectTab(SoundTab.Music) },
                )
            }

            // List
            Box(modifier = Modifier.fillMaxSize()) {
                // Branch order matters. The centred loader shows only while the list is empty and
                // loading. When items already exist, a load keeps the list visible and the footer
                // shows the small loader. An empty list that is not loading shows the empty-state
                // text.
                when {
                    uiState.isCurrentLoading && items.isEmpty() -> {
                        CatnipLoader(modifier = Modifier.align(Alignment.Center))
                    }
                    items.isEmpty() -> {
                        Text(
                            AppStrings.Game.nothingHereYet.get(context),
                            modifier = Modifier.align(Alignment.Center),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AppColors.textSecondary,
                        )
                    }
                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Keys use assetId, so each assetId must be unique within the list,
                            // because LazyColumn rejects duplicate keys.
                            items(items, key = { it.assetId }) { sound ->
                                SoundRow(
                                    sound = sound,
                                    selected = playingAssetId == sound.assetId,
                                    onTogglePlay = { togglePlay(sound) },
                                    onUse = {
                                        player.stop()
                                        player.reset()
                                        playingAssetId = null
                                        onUse(sound)
                                    },
                                )
                            }
                            // The footer reads uiState again within its own item scope. Its
                            // priority is loading, then error, then "nothing more". When more
                            // pages exist and nothing is loading or failing, it shows nothing.
                            item {
                                val footerState by viewModel.uiState.collectAsStateWithLifecycle()
                                val footerContext = LocalContext.current
                                when {
                                    footerState.isCurrentLoading && items.isNotEmpty() -> {
                                        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                            CatnipLoader(size = 20.dp, catSize = 12.dp)
                                        }
                                    }
                                    footerState.currentError != null && items.isNotEmpty() -> {
                                        Row(
                                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                        ) {
                                            Text(
                                                AppStrings.Status.loadError.get(footerContext),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = AppColors.destructive,
                                            )
                                            // Retry is left to the view model. The footer then
                                            // redraws from whatever state it sets next.
                                            Button(onClick = viewModel::retry, shape = RoundedCornerShape(6.dp)) {
                                                Text("Retry", style = MaterialTheme.typography.bodySmall)
                                            }
                                        }
                                    }
                                    !footerState.currentHasMore && items.isNotEmpty() -> {
                                        Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                                            Text(AppStrings.Game.nothingMore.get(footerContext), style = MaterialTheme.typography.bodySmall, color = AppColors.textSecondary)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A null or blank title falls back to the localized "untitled" string. The duration passes through
 * toInt(), and a missing duration hides the time text.
 */
@Composable
internal fun SoundRow(
    sound: SoundAsset,
    selected: Boolean,
    onTogglePlay: () -> Unit,
    onUse: () -> Unit,
) {
    val context = LocalContext.current
    SoundListRow(
        thumbnailUrl = sound.thumbnailUrl,
        title = sound.title?.takeIf { it.isNotBlank() } ?: AppStrings.PhotoPicker.untitled.get(context),
        durationSeconds = sound.duration?.toInt(),
        onClick = onTogglePlay,
        onUse = onUse,
        selected = selected,
    )
}

/**
 * Lays out a 64 dp row: a 48 dp thumbnail, a weighted text column, then a Use pill. A tap on the
 * row calls onClick, and the pill calls onUse.
 */
@Composable
fun SoundListRow(
    thumbnailUrl: String?,
    title: String,
    durationSeconds: Int?,
    onClick: () -> Unit,
    onUse: () -> Unit,
    selected: Boolean = false,
) {
    val context = LocalContext.current
    // When selected is true, both the leading icon and the title take this accent colour, and
    // otherwise they use textPrimary.
    val selectedColor = Color(0xFF7C5CFF)
    val rowColor = if (selected) selectedColor else AppColors.textPrimary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Null and blank URLs are treated the same, and both show the bundled audio
            // placeholder instead of a remote image.
            val normalizedUrl = thumbnailUrl.takeUnless { it.isNullOrBlank() }
            if (normalizedUrl != null) {
                RemoteRasterImage(
                    url = normalizedUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.ic_audio_placeholder),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // weight(1f) gives this column the space left over, so the Use pill stays at the end and a
        // long title is cut short with an ellipsis.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp, end = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A waveform icon marks the row being previewed, and every other row shows a play
                // icon.
                if (selected) {
                    CatnipIcon(
                        iconRes = AppIcons.waveform,
                        modifier = Modifier.size(12.dp),
                        tint = rowColor,
                    )
                } else {
                    CatnipIcon(
                        type = TabIconType.PlayFill,
                        modifier = Modifier.size(12.dp),
                        tint = rowColor,
                    )
                }
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = rowColor,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = AppStrings.Game.source.get(context),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textPrimary.copy(alpha = 0.6f),
                )
                // Splits whole seconds into minutes and zero-padded seconds. For example, 125
                // gives "2:05" and 59 gives "0:59".
                if (durationSeconds != null) {
                    Text(
                        text = "%d:%02d".format(durationSeconds / 60, durationSeconds % 60),
                        style = MaterialTheme.typography.bodySmall,
                        color = AppColors.textPrimary.copy(alpha = 0.4f),
                    )
                }
            }
        }

        // The pill has its own clickable, so a tap here calls onUse and not the row's onClick.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black.copy(alpha = 0.06f))
                .clickable(onClick = onUse)
                .padding(horizontal = 16.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = AppStrings.Game.use.get(context),
                style = MaterialTheme.typography.bodyMedium,
                color = AppColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
