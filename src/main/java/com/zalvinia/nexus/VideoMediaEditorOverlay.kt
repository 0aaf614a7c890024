package com.zalvinia.nexus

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Full-screen view of a video block. Alone it offers done ([onConfirm] with the video); with a
 * list of [videos] the user steps through them and chooses one through [onVideoSelected].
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
    val list = videos?.takeIf { it.isNotEmpty() } ?: listOf(video)
    var index by remember(list) { mutableIntStateOf(selectedIndex.coerceIn(0, list.lastIndex)) }
    val current = list[index]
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
                    onVideoSelected(current)
                    onDismiss()
                }, color = AppColors.white)
            } else {
                CatnipNavBarTextButton(AppStrings.Common.done.get(context), { onConfirm(current) }, color = AppColors.white)
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            TemplateCoverVideo(
                videoUrl = current.url,
                coverUrl = current.thumbnailUrl,
                backgroundHex = null,
                modifier = Modifier.fillMaxWidth().aspectRatio(9f / 16f),
            )
        }
        if (list.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp))
                        .clickable(enabled = index > 0) { index-- },
                    contentAlignment = Alignment.Center,
                ) { CatnipIcon(TabIconType.ChevronLeft, Modifier.size(22.dp), tint = AppColors.white) }
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp))
                        .clickable(enabled = index < list.lastIndex) { index++ },
                    contentAlignment = Alignment.Center,
                ) { CatnipIcon(TabIconType.ChevronRight, Modifier.size(22.dp), tint = AppColors.white) }
            }
        }
    }
}
