/*
 * Runs a small video editor: a player box, a range slider for the part to keep, a cutout tool, and
 * arrows to step through several clips when there are any. The clip on screen lives in current and
 * its range in edit, and both reset whenever the list or index changes. A cutout replaces current
 * at once through an upload. The trim is applied only on confirm, by finish, which exports the
 * range locally, uploads it and hands the new block on. While busy is set, back is ignored and
 * confirm, slider, cutout and arrows are disabled.
 */
package com.zalvinia.nexus

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen view of a video block with its edits: the kept range and the server cutout. Alone
 * it offers done ([onConfirm] with the edited video); with a list of [videos] the user steps
 * through them and chooses one, edited, through [onVideoSelected]. Mirror and crop are shown
 * turned off: MediaMuxer only copies samples, so the file cannot be mirrored or cropped here.
 */
@Composable
fun VideoMediaEditorOverlay(
    video: RichContentBlock.Video,
    onConfirm: (RichContentBlock.Video) -> Unit,
    onDismiss: () -> Unit,
    videos: List<RichContentBlock.Video>? = null,
    selectedIndex: Int = 0,
    onVideoSelected: ((RichContentBlock.Video) -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A null or empty videos list falls back to the single video, so list is never empty and
    // lastIndex is at least 0.
    val list = videos?.takeIf { it.isNotEmpty() } ?: listOf(video)
    // selectedIndex is clamped into the list: -1 gives 0, and 5 with three clips gives 2.
    var index by remember(list) { mutableIntStateOf(selectedIndex.coerceIn(0, list.lastIndex)) }
    // The clip shown and edited: the page's block, or the cutout that replaced it.
    var current by remember(list, index) { mutableStateOf(list[index]) }
    // A fresh edit covers the whole clip, 0 to 1 as fractions of its length. Like current, it is
    // rebuilt whenever index changes, so stepping away and back drops the earlier range and any
    // cutout.
    var edit by remember(list, index) { mutableStateOf(VideoPageEdit(0f, 1f, false, null, false)) }
    var busy by remember { mutableStateOf(false) }

    BackHandler { if (!busy) onDismiss() }

    // Clears busy before the toast, so the controls come back after any failed step.
    fun failed() {
        busy = false
        Toast.makeText(context, AppStrings.Common.somethingWentWrong.get(context), Toast.LENGTH_SHORT).show()
    }

    fun doCutout() {
        busy = true
        scope.launch {
            // The cutout upload runs on the IO dispatcher, and any result other than Success ends
            // in failed().
            val result = withContext(Dispatchers.IO) { uploadCutout(context, current.url) }
            val asset = (result as? AppResult.Success)?.value ?: return@launch failed()
            // The reference asset URL is preferred over the plain asset URL. The old thumbnail is
            // kept when the video meta has none or a blank one, and the old alpha layout is kept
            // when the meta has none.
            current = current.copy(
                url = asset.videoMeta?.referenceAssetUrl ?: asset.assetUrl,
                id = asset.assetId,
                thumbnailUrl = asset.videoMeta?.thumbnailUrl?.takeIf { it.isNotBlank() } ?: current.thumbnailUrl,
                alphaLayout = asset.videoMeta?.alphaLayout ?: current.alphaLayout,
            )
            busy = false
        }
    }

    // A kept range shorter than the clip is cut into a new file and uploaded in its place; the
    // edited block then goes to [then].
    fun finish(then: (RichContentBlock.Video) -> Unit) {
        // An untouched range skips export and upload and hands over current as it is, cutout
        // included.
        if (!edit.changed) return then(current)
        busy = true
        scope.launch {
            val asset = withContext(Dispatchers.IO) {
                val src = if (current.url.startsWith("file:")) Uri.parse(current.url).path.orEmpty() else current.url
                val durationMs = videoDurationMs(src)
                // The fractions turn into milliseconds: with an 8000 ms clip, start 0.25 and end
                // 0.75 keep 2000 to 6000 ms.
                exportVideoEdit(context, src, (edit.start * durationMs).toLong(), (edit.end * durationMs).toLong(), false, null)
                    ?.let { (uploadSavedVideo(it) as? AppResult.Success)?.value }
            } ?: return@launch failed()
            busy = false
            // Only url and id change, so the thumbnail and the other fields of current carry over
            // to the new block.
            then(current.copy(url = asset.assetUrl, id = asset.assetId))
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(enabled = false) {}
            .statusBarsPaddingCompat()
            .navigationBarsPadding(),
    ) {
        CatnipNavBar(onClose = onDismiss, backgroundColor = Color.Transparent) {
            if (onVideoSelected != null) {
                CatnipNavBarTextButton(AppStrings.Game.chooseIt.get(context), {
                    // In list mode the edited clip goes to onVideoSelected, and then onDismiss
                    // closes the overlay.
                    if (!busy) finish {
                        onVideoSelected(it)
                        onDismiss()
                    }
                }, color = AppColors.white)
            } else {
                CatnipNavBarTextButton(AppStrings.Common.done.get(context), { if (!busy) finish(onConfirm) }, color = AppColors.white)
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The 9:16 box fits inside its space, so a short screen keeps the bar above it free.
            key(current.url) {
                // Keyed on the URL, so the player is rebuilt from scratch when a cutout or a step
                // changes the source.
                TemplateCoverVideo(
                    videoUrl = current.url,
                    coverUrl = current.thumbnailUrl,
                    backgroundHex = null,
                    modifier = Modifier.aspectRatio(9f / 16f),
                )
            }
            // The loader takes the same 9:16 shape and lies over the player while a cutout or
            // export runs.
            if (busy) RotatingGradientLoading(Modifier.aspectRatio(9f / 16f))
        }
        // changed stays true only while the range is narrower than 0 to 1; dragging both ends back
        // to the edges clears it, and finish then skips the export.
        RangeSlider(
            value = edit.start..edit.end,
            onValueChange = { edit = edit.copy(start = it.start, end = it.endInclusive, changed = it.start > 0f || it.endInclusive < 1f) },
            enabled = !busy,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
        ) {
            EditorToolButton(TabIconType.Crop, AppStrings.Game.crop.get(context), false) {}
            EditorToolButton(TabIconType.Mirror, AppStrings.Game.mirror.get(context), false) {}
            // Cutout is the only tool that can run, and not while busy.
            EditorToolButton(TabIconType.Cutout, AppStrings.Game.cutout.get(context), !busy) { doCutout() }
        }
        if (list.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Each arrow is disabled at its end of the list and while busy.
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp))
                        .clickable(enabled = index > 0 && !busy) { index-- },
                    contentAlignment = Alignment.Center,
                ) { CatnipIcon(TabIconType.ChevronLeft, Modifier.size(22.dp), tint = AppColors.white) }
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp))
                        .clickable(enabled = index < list.lastIndex && !busy) { index++ },
                    contentAlignment = Alignment.Center,
                ) { CatnipIcon(TabIconType.ChevronRight, Modifier.size(22.dp), tint = AppColors.white) }
            }
        }
    }
}
