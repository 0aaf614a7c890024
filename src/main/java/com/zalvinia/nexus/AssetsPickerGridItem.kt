/*
 * Renders one square cell of an asset picker grid, picked by index from the item list: a cropped
 * remote preview, a video play badge or a duration label, and a round badge in the top-right
 * corner showing the asset's selection order. A tap goes to the toggle callback through a
 * remembered OnToggleClick. A long press goes through CopyLongPressClick, which gets the shared
 * copyForId state. When that state holds this asset's id, a copy bubble appears over the cell, and
 * its pick and dismiss handlers get the same state.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.assets.domain.model.AiImageSubType
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Holds the inputs shared by every cell of one grid. copyForId holds a single id, so no more than
 * one cell shows the copy bubble at a time.
 */
internal class AssetsPickerGridItem(
    private val items: List<UserAsset>,
    private val orderOf: ((UserAsset) -> Int?)?,
    private val selected: List<UserAsset>,
    private val haptics: HapticFeedback,
    private val onToggle: (UserAsset) -> Unit,
    private val copyForId: MutableState<String?>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
    // The index must lie within items, or the list access throws.
    val asset = items[index]
    // A non-blank video thumbnail wins. An asset without video metadata, or with a blank
    // thumbnail, uses assetUrl instead.
    val thumbRaw = asset.aiVideoMeta?.thumbnailUrl?.takeIf { url -> url.isNotBlank() }
        ?: asset.assetUrl
    // A blank URL gives null, so no image is drawn and only the cell background shows.
    val preview = thumbRaw.takeIf { it.isNotBlank() }
    val orderFromParam = orderOf?.invoke(asset)
    // Falls back to the 1-based position in the current selection.
    val order = if (orderFromParam != null) {
        orderFromParam
    } else {
        // Matches by assetId rather than object equality. For example, if the asset is third in
        // selected, position is 2 and the badge reads "3".
        val position = selected.indexOfFirst { it.assetId == asset.assetId }
        if (position >= 0) position + 1 else null
    }
    // The duration is split into minutes and seconds, so 125 becomes "02:05". A zero, negative or
    // missing duration gives null. Minutes are not capped, so 6000 becomes "100:00".
    val videoDur = asset.aiVideoMeta?.duration?.takeIf { it > 0 }?.let { seconds ->
        "%02d:%02d".format(seconds / 60, seconds % 60)
    }
    val isCutout = asset.aiImageMeta?.subType == AiImageSubType.Cutout
    // The prompt or reference assets decide whether the long-press handler is built with AI text
    // available.
    val hasAiText = !asset.generationPrompt.isNullOrBlank() || asset.generationReferenceAssets.isNotEmpty()
    // Keyed on its inputs, so a new handler is built when the asset or haptics change instead of
    // reusing a stale one.
    val gridItemInteraction = remember(hasAiText, haptics, asset) {
        CopyLongPressClick(hasAiText, haptics, asset, copyForId)
    }
    val bottomSheetClickAction = remember(onToggle, asset) {
        OnToggleClick(onToggle, asset)
    }
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .then(
                if (isCutout) Modifier.drawBehind(CutoutDrawBehind)
                else Modifier.background(AppColors.backgroundSubtle),
            )
            .combinedClickable(
                onLongClick = gridItemInteraction,
                onClick = bottomSheetClickAction,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (preview != null) {
            RemoteRasterImage(
                url = preview,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The bubble shows only while the shared id equals this asset's id.
        val showGridCopyAction = copyForId.value == asset.assetId
        if (showGridCopyAction) {
            MemeActionBubble(
                icon = TabIconType.DocOnDoc,
                contentDescription = AppStrings.Common.copy.get(context),
                onPick = remember(context, asset) {
                    CopyAssetClick(context, asset, copyForId)
                },
                onDismiss = remember() {
                    ClearCopyIdClick(copyForId)
                },
            )
        }
        // The play badge appears only for a video without a usable duration. When a duration
        // exists, the bottom label marks the cell as video instead.
        if (asset.isVideoAsset() && videoDur == null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(AppColors.textPrimary.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center,
            ) {
                Text("▶", color = AppColors.white, style = MaterialTheme.typography.labelSmall)
            }
        }
        if (videoDur != null) {
            Text(
                videoDur,
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(6.dp),
                color = AppColors.white,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The order badge is always drawn. It is white with the number when the asset is selected,
        // and translucent dark and empty otherwise.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(
                    if (order != null) AppColors.white
                    else Color.Black.copy(alpha = 0.35f),
                )
                .border(1.5.dp, AppColors.white, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            order?.let {
                Text(
                    it.toString(),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

}
