/*
 * Builds the sounds panel of the content editor: two remote sound lists (Fx and Music) from the
 * sounds view model, the user's own audio assets from the assets view model, and import and record
 * actions along the bottom. Every path ends by turning a sound or an uploaded asset into a
 * RichContentBlock.Audio handed to onInsertBlock, and uploads are also prepended to the assets
 * list. One MediaPlayer and one playingId state are shared by all rows, and togglePlayAsset
 * switches between them so only one preview is marked playing. Opening the recorder swaps the
 * whole panel for SoundsRecorderPanel, where startRecording and stopRecording drive a
 * MediaRecorder that writes an m4a file to the cache directory and hands its Uri back for upload.
 */
package com.zalvinia.nexus

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.SoundTab
import com.zalvinia.nexus.ui.CatnipLoader
import com.zalvinia.nexus.ui.theme.AppColors

import java.io.File

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Maps an uploaded asset to an audio block in the order url, id, duration, title, preview. A blank
 * preview URL becomes null so the block never carries an empty image link, and a missing audioMeta
 * leaves both duration and title null.
 */
fun soundsInsertBlock(asset: UserAsset, onInsertBlock: (RichContentBlock) -> Unit) {
    onInsertBlock(
        RichContentBlock.Audio(
            asset.assetUrl,
            asset.assetId,
            asset.audioMeta?.duration,
            asset.audioMeta?.title,
            asset.previewImageUrl.takeIf { it.isNotBlank() },
        )
    )
}

@Composable
fun CreateSoundsPanelContent(
    onInsertBlock: (RichContentBlock) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both view models are created through remember, so recomposition keeps the same instances;
    // leaving and re-entering the panel creates fresh ones.
    val soundsViewModel = remember { AppRuntimeGraph.createSoundsViewModel() }
    val soundsState by soundsViewModel.uiState.collectAsStateWithLifecycle()
    val assetsViewModel = remember { AppRuntimeGraph.createAssetsViewModel() }
    val assetsState by assetsViewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model instance, so load runs once per panel instance rather than on every
    // recomposition.
    LaunchedEffect(soundsViewModel) {
        soundsViewModel.load()
    }

    var localTab by remember { mutableStateOf(SoundsLocalTab.Fx) }
    var importing by remember { mutableStateOf(false) }
    var importMenuOpen by remember { mutableStateOf(false) }
    var recorderOpen by remember { mutableStateOf(false) }
    // Holds the assetId of the row whose preview is playing, or null. togglePlayAsset writes it
    // and each row compares its own id against it, so Fx, Music and asset rows share one playing
    // indicator.
    val playingId = remember { mutableStateOf<String?>(null) }
    val player = remember { MediaPlayer() }
    // The shared player is released when the panel leaves composition; runCatching keeps a release
    // failure from escaping disposal.
    DisposableEffect(Unit) { onDispose { runCatching { player.release() } } }

    // Pick an audio file -> upload and insert directly into the body.
    val pickAudioLibrary = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            // importing drives the bottom button label and blocks reopening the import menu until
            // the upload returns, whether it succeeds or fails.
            importing = true
            val result = uploadAssetFromUri(context, uri, UserAssetType.Audio)
            importing = false
            // A failure shows the error's own message when it has one, otherwise the localized
            // upload-failed text. A success inserts the block first and then prepends the asset so
            // it appears at the top of the Assets tab.
            when (result) {
                is AppResult.Failure -> Toast.makeText(context, result.error.message ?: AppStrings.PhotoPicker.uploadFailed.get(context), Toast.LENGTH_SHORT).show()
                is AppResult.Success -> { soundsInsertBlock(result.value, onInsertBlock); assetsViewModel.prependUploaded(result.value) }
            }
        }
    }
    // Choose Video -> extract the video's audio track -> upload -> insert.
    val pickVideoAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            importing = true
            // Same flow as the audio picker, except extractAudioFromVideoUri pulls out the video's
            // audio track before a result comes back.
            val result = extractAudioFromVideoUri(context, uri)
            importing = false
            when (result) {
                is AppResult.Failure -> Toast.makeText(context, result.error.message ?: AppStrings.PhotoPicker.uploadFailed.get(context), Toast.LENGTH_SHORT).show()
                is AppResult.Success -> { soundsInsertBlock(result.value, onInsertBlock); assetsViewModel.prependUploaded(result.value) }
            }
        }
    }

    // Make sure the assets list is loaded when the Assets sub-tab is shown.
    LaunchedEffect(localTab) {
        // Runs whenever localTab changes, so each switch to Assets reloads the audio assets; the
        // Fx and Music tabs are driven through selectTab instead.
        if (localTab == SoundsLocalTab.Assets) assetsViewModel.loadAssets(UserAssetType.Audio, true)
    }

    // Record -> full-screen voice note panel.
    if (recorderOpen) {
        // The recorder replaces the panel for as long as recorderOpen is true; the return below
        // skips the tabs and bottom bar entirely.
        SoundsRecorderPanel(
            onBack = { recorderOpen = false },
            onRecorded = { uri ->
                recorderOpen = false
                localTab = SoundsLocalTab.Assets
                scope.launch {
                    // Before this upload starts, the recorder has been closed and the Assets tab
                    // selected, so the prepended recording shows up in the list the user lands on.
                    importing = true
                    val result = uploadAssetFromUri(context, uri, UserAssetType.Audio)
                    importing = false
                    when (result) {
                        is AppResult.Failure -> Toast.makeText(context, result.error.message ?: AppStrings.PhotoPicker.uploadFailed.get(context), Toast.LENGTH_SHORT).show()
                        is AppResult.Success -> { soundsInsertBlock(result.value, onInsertBlock); assetsViewModel.prependUploaded(result.value) }
                    }
                }
            },
        )
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // Top tabs, the active one underlined.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Tabs are laid out in enum order with equal weight. A click sets localTab and, for Fx
            // and Music, tells the sounds view model which list to serve; Assets has no remote
            // list and leaves the view model unchanged.
            SoundsLocalTab.entries.forEach { tab ->
                SoundsTab(
                    text = tab.title(context),
                    selected = localTab == tab,
                    modifier = Modifier.weight(1f),
                    onClick = { localTab = tab; when (tab) { SoundsLocalTab.Fx -> soundsViewModel.selectTab(SoundTab.Fx); SoundsLocalTab.Music -> soundsViewModel.selectTab(SoundTab.Music); SoundsLocalTab.Assets -> Unit } },
                )
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            if (localTab == SoundsLocalTab.Assets) {
                // The user's uploaded/extracted audio assets.
                val assets = assetsState.assets
                when {
                    // The loader is shown only while nothing has loaded yet; during a refresh with
                    // existing assets, the old list stays visible.
                    assetsState.isLoading && assets.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CatnipLoader() }
                    assets.isEmpty() -> CatnipEmptyState(title = AppStrings.Game.noSoundsYet.get(context))
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 8.dp, bottom = 72.dp),
                    ) {
                        // Rows are keyed by assetId, which LazyColumn requires to be unique within
                        // the list. The 72dp bottom padding keeps the last row clear of the 44dp
                        // bottom bar and its 8dp margin.
                        items(assets, key = { it.assetId }) { asset ->
                            AudioAssetRow(
                                asset = asset,
                                playing = playingId.value == asset.assetId,
                                onTogglePlay = { togglePlayAsset(player, playingId, asset.assetId, asset.assetUrl) },
                                onUse = { soundsInsertBlock(asset, onInsertBlock) },
                            )
                        }
                    }
                }
            } else {
                // currentItems and isCurrentLoading come from whichever of Fx or Music was last
                // selected through selectTab.
                val items = soundsState.currentItems
                when {
                    soundsState.isCurrentLoading && items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CatnipLoader() }
                    items.isEmpty() -> CatnipEmptyState(title = AppStrings.Game.noSoundsYet.get(context))
                    else -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 8.dp, bottom = 72.dp),
                    ) {
                        // Remote sounds are inserted straight from the list item, with
                        // thumbnailUrl passed as it is, while assets go through soundsInsertBlock.
                        items(items, key = { it.assetId }) { item ->
                            SoundListRow(
                                item.thumbnailUrl,
                                item.title.orEmpty(),
                                item.duration?.toInt(),
                                { togglePlayAsset(player, playingId, item.assetId, item.assetUrl) },
                                { onInsertBlock(RichContentBlock.Audio(item.assetUrl, item.assetId, item.duration, item.title, item.thumbnailUrl)) },
                                playingId.value == item.assetId,
                            )
                        }
                        // This trailing item is composed only when the end of the list scrolls
                        // into view. Its effect is keyed on items.size, so it fires once for each
                        // list size, and again each time the item re-enters composition.
                        item {
                            // Reaching the end of the list asks for the next page.
                            LaunchedEffect(items.size) { soundsViewModel.loadMore() }
                        }
                    }
                }
            }

            // Bottom bar: import and record actions.
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 12.dp).padding(bottom = 8.dp).height(44.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    // Taps are ignored while an import runs, and the label switches to the
                    // importing text.
                    SoundsActionButton(TabIconType.MusicNote, if (importing) AppStrings.Game.importing.get(context) else AppStrings.Game.import_.get(context), Modifier.fillMaxWidth()) { if (!importing) importMenuOpen = true }
                    // Import menu: choose an audio file or extract one from a video.
                    if (importMenuOpen) CatnipPopoverMenu(
                        onDismiss = { importMenuOpen = false },
                        items = listOf(
                            CatnipMenuItem(AppStrings.Game.chooseFile.get(context), TabIconType.ImageAlt) { importMenuOpen = false; pickAudioLibrary.launch("audio/*") },
                            CatnipMenuItem(AppStrings.Game.chooseVideo.get(context), TabIconType.PlayFill) { importMenuOpen = false; pickVideoAudio.launch("video/*") },
                        ),
                    )
                }
                // The recorder appears on the next recomposition, through the recorderOpen branch
                // above.
                SoundsActionButton(TabIconType.CameraFill, AppStrings.Common.record.get(context), Modifier.weight(1f)) {
                    recorderOpen = true
                }
            }
        }
    }
}

@Composable
fun SoundsTab(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Tab title with a 2dp underline when selected.
    Column(
        modifier = modifier
            .height(44.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = text,
            color = if (selected) AppColors.textPrimary else AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
        Spacer(Modifier.height(6.dp))
        // The underline is always laid out and only turns transparent when unselected, so every
        // tab keeps the same height and nothing shifts when the selection changes.
        Box(
            Modifier
                .width(24.dp)
                .height(2.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(if (selected) AppColors.textPrimary else Color.Transparent),
        )
    }
}

@Composable
fun SoundsActionButton(
    icon: TabIconType,
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Pill action button: white fill, 0.5dp stroke, 18dp icon and a SemiBold label.
    val shape = RoundedCornerShape(22.dp)
    // Clipping before background and clickable makes both the fill and the touch ripple follow the
    // pill shape.
    Row(
        modifier = modifier
            .height(44.dp)
            .clip(shape)
            .background(AppColors.white)
            .border(0.5.dp, AppColors.strokeWeak, shape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CatnipIcon(icon, modifier = Modifier.size(18.dp), tint = AppColors.textPrimary)
        Spacer(Modifier.width(6.dp))
        Text(
            text = text,
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
fun AudioAssetRow(
    asset: UserAsset,
    playing: Boolean,
    onTogglePlay: () -> Unit,
    onUse: () -> Unit,
) {
    val context = LocalContext.current
    // Imported and recorded assets reuse the sound list row.
    val previewUrl = asset.previewImageUrl.takeIf { it.isNotBlank() }
    // A missing or blank title falls back to the localized generic audio label, so a row never
    // shows an empty title.
    val title = asset.audioMeta?.title?.takeIf { it.isNotBlank() } ?: AppStrings.Common.audio.get(context)
    SoundListRow(
        previewUrl,
        title,
        asset.audioMeta?.duration?.toInt(),
        onTogglePlay,
        onUse,
        playing,
    )
}

// Voice recorder: a timer title, a live waveform while recording, and a record/stop button.

@Composable
fun SoundsRecorderPanel(
    onBack: () -> Unit,
    onRecorded: (Uri) -> Unit,
) {
    val context = LocalContext.current
    // Starts from the current grant, and each permission result replaces it; after a denial, every
    // tap on the button asks again.
    var hasPermission by remember { mutableStateOf(hasAudioPermission(context)) }
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted -> hasPermission = granted }
    var recording by remember { mutableStateOf(false) }
    var elapsedMs by remember { mutableStateOf(0L) }
    val amplitudes = remember { mutableStateListOf<Float>() }
    // recorderRef and fileRef are MutableState holders so startRecording and stopRecording can
    // write them from outside the composable. recorderRef is non-null only between a successful
    // start and the next stop.
    val recorderRef = remember { mutableStateOf<MediaRecorder?>(null) }
    val fileRef = remember { mutableStateOf<File?>(null) }

    // Poll amplitude + time only while recording.
    LaunchedEffect(recording) {
        // Keyed on recording, so setting it to false cancels this coroutine, and the next start
        // launches a fresh loop.
        if (!recording) return@LaunchedEffect
        while (recording) {
            delay(80L)
            // Elapsed time is counted in 80ms ticks, not read from a clock, so the timer follows
            // the tick count even if delays run long.
            elapsedMs += 80
            val amp = runCatching { recorderRef.value?.maxAmplitude ?: 0 }.getOrDefault(0)
            // Amplitude is divided by 12000 and clamped to 0.04..1. A reading of 6000 gives 0.5,
            // 30000 gives 1, and silence gives 0.04 so a bar stays visible.
            amplitudes.add((amp / 12000f).coerceIn(0.04f, 1f))
            // Only the newest 200 samples are kept, about 16 seconds at one sample per 80ms.
            if (amplitudes.size > 200) amplitudes.removeAt(0)
        }
    }
    // If the panel is disposed while recording, the recorder is stopped and released. After
    // stopRecording the ref is null and this does nothing. runCatching covers stop throwing when
    // no usable data was captured.
    DisposableEffect(Unit) { onDispose { runCatching { recorderRef.value?.apply { stop(); release() } } } }

    val totalSec = (elapsedMs / 1000).toInt()
    // 75000ms gives totalSec 75 and shows 01:15; minutes are not capped, so 100 minutes shows
    // three digits.
    val timerText = "%02d:%02d".format(totalSec / 60, totalSec % 60)
    val accent = CatnipRecordAccent

    Column(modifier = Modifier.fillMaxSize().background(AppColors.backgroundPage)) {
        // Closing stops with save false, which discards the take by calling onBack instead of
        // onRecorded.
        CatnipNavBar(
            centerContent = {
                Text(
                    text = timerText,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            },
            height = 48.dp,
            onClose = { stopRecording(recorderRef, fileRef, onRecorded, onBack, onRecording = { recording = it }, save = false) },
        )

        // Live waveform — rounded accent bars scrolling centered (older on left).
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
                val cy = size.height / 2f
                val cx = size.width / 2f
                if (amplitudes.isEmpty()) {
                    // With no samples yet, a single idle bar 18% of the canvas height marks the
                    // centre.
                    val baseH = size.height * 0.18f
                    drawRoundRect(accent, Offset(cx - 1.5.dp.toPx(), cy - baseH / 2f), Size(3.dp.toPx(), baseH), CornerRadius(1.5.dp.toPx(), 1.5.dp.toPx()))
                } else {
                    val barW = 3.dp.toPx()
                    val step = barW + 3.dp.toPx()
                    // Bars are 3dp wide with 3dp gaps, so step is 6dp, and visible is how many fit
                    // the padded width, at least one. For example, at 18px per step and 900px
                    // width, 50 bars fit; with 20 samples, startX is cx minus 180px, which centres
                    // the group.
                    val visible = (size.width / step).toInt().coerceAtLeast(1)
                    // takeLast keeps the newest samples, so once the strip is full the oldest
                    // scroll off the left edge.
                    val list = amplitudes.takeLast(visible)
                    val startX = cx - (list.size * step) / 2f
                    // Bar height is 90% of the canvas times the sample, never below the bar width,
                    // so quiet samples still draw as dots.
                    list.forEachIndexed { i, a ->
                        val h = (size.height * 0.9f * a).coerceAtLeast(barW)
                        drawRoundRect(accent, Offset(startX + i * step, cy - h / 2f), Size(barW, h), CornerRadius(barW / 2f, barW / 2f))
                    }
                }
            }
        }

        // Record / stop toggle button on a white 64dp circle.
        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 40.dp), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .shadow(12.dp, CircleShape)
                    .clip(CircleShape)
                    .background(AppColors.white)
                    .clickable {
                        // Without permission, a tap only requests it; the user taps again after
                        // granting to start recording.
                        if (!hasPermission) {
                            permLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        } else if (recording) {
                            stopRecording(recorderRef, fileRef, onRecorded, onBack, onRecording = { recording = it }, save = true)
                        } else {
                            startRecording(context, recorderRef, fileRef, amplitudes, { elapsedMs = it }, { recording = it })
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // Idle shows a 26dp square with 13dp corners, which is a circle; recording shows a
                // 22dp rounded square.
                Box(
                    Modifier
                        .size(if (recording) 22.dp else 26.dp)
                        .clip(RoundedCornerShape(if (recording) 5.dp else 13.dp))
                        .background(AppColors.semanticError),
                )
            }
        }
    }
}

private fun startRecording(
    context: Context,
    recorderRef: MutableState<MediaRecorder?>,
    fileRef: MutableState<File?>,
    amplitudes: SnapshotStateList<Float>,
    onElapsed: (Long) -> Unit,
    onRecording: (Boolean) -> Unit,
) {
    // Any failure in setup, prepare or start is swallowed. The state writes come after start, so
    // after a failure recording stays false and the refs keep their earlier values.
    runCatching {
        // Each take gets a new timestamped m4a file in the cache directory.
        val file = File(context.cacheDir, "rec_${System.currentTimeMillis()}.m4a")
        // On API 31 and above, the constructor that takes a context is used.
        val mr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        // MediaRecorder needs the source set first, then the output format, then the encoder and
        // file, all before prepare and start.
        mr.setAudioSource(MediaRecorder.AudioSource.MIC)
        mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mr.setAudioSamplingRate(44100)
        mr.setOutputFile(file.absolutePath)
        mr.prepare()
        mr.start()
        recorderRef.value = mr
        fileRef.value = file
        // Clearing the samples and elapsed time here makes each new take start from an empty
        // waveform and 00:00.
        amplitudes.clear()
        onElapsed(0L)
        onRecording(true)
    }
}

private fun stopRecording(
    recorderRef: MutableState<MediaRecorder?>,
    fileRef: MutableState<File?>,
    onRecorded: (Uri) -> Unit,
    onBack: () -> Unit,
    onRecording: (Boolean) -> Unit,
    save: Boolean,
) {
    // stop and release are guarded separately so that release still runs when stop throws.
    runCatching { recorderRef.value?.stop() }
    runCatching { recorderRef.value?.release() }
    // Nulling the ref stops the amplitude poll from reading this recorder and turns the dispose
    // handler into a no-op.
    recorderRef.value = null
    onRecording(false)
    val file = fileRef.value
    // Only a save with a known file hands its Uri on; a cancel closes the recorder through onBack.
    if (save && file != null) onRecorded(Uri.fromFile(file)) else onBack()
}

internal fun togglePlayAsset(
    player: MediaPlayer,
    playingId: MutableState<String?>,
    key: String,
    url: String,
) {
    // Any exception from the player calls clears playingId through onFailure.
    runCatching {
        // Tapping the playing row stops and resets the player and clears the indicator.
        if (playingId.value == key) {
            player.stop(); player.reset(); playingId.value = null
        } else {
            // Tapping another row resets the player first, which drops any current playback. It
            // then prepares the new URL asynchronously, and playback begins in the prepared
            // listener.
            player.reset()
            player.setDataSource(url)
            player.setOnPreparedListener { it.start() }
            // Completion and errors both clear the indicator. Returning true from the error
            // listener marks the error as handled, so the completion listener is not called for
            // it.
            player.setOnCompletionListener { playingId.value = null }
            player.setOnErrorListener { _, _, _ -> playingId.value = null; true }
            player.prepareAsync()
            // playingId is set before preparation finishes, so the row shows as playing while the
            // audio loads.
            playingId.value = key
        }
    }.onFailure { playingId.value = null }
}
