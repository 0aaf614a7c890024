/*
 * Two pieces of the upload panel: a pill-shaped action button with an icon and a label, and a
 * square selectable tile showing an asset's preview. Both leave click handling to the caller, and
 * the tile only draws the selection it is given through isSelected.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.ui.theme.AppColors

/** An action of the upload panel (camera, photos): an icon and a label in a rounded pill. */
@Composable
fun UploadActionChip(
    label: String,
    iconType: TabIconType,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before background and clickable, so the fill and the press ripple both keep
    // the 24 dp rounded ends, and the padding sits inside the clickable area.
    Row(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(AppColors.backgroundSubtle)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and label sit 6 dp apart and stay centred as a group when the caller makes the pill
        // wider than its content.
        CatnipIcon(type = iconType, modifier = Modifier.size(20.dp), tint = AppColors.textPrimary)
        Text(
            text = label,
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** A square tile of a recent asset; a tap toggles it, and a selected tile is ringed and ticked. */
@Composable
fun UploadAssetItem(
    asset: UserAsset,
    isSelected: Boolean,
    onToggle: () -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    // One 20 dp shape both clips and outlines the tile, so the selection ring follows its rounded
    // corners; an unselected tile gets an empty Modifier and no ring.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(shape)
            .background(AppColors.backgroundSubtle)
            .then(if (isSelected) Modifier.border(2.dp, AppColors.textPrimary, shape) else Modifier)
            .clickable(onClick = onToggle),
    ) {
        RemoteRasterImage(asset.previewImageUrl, null, Modifier.fillMaxSize())
        // The tick badge shows only while selected, pinned 6 dp inside the top-right corner.
        if (isSelected) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(AppColors.textPrimary),
                contentAlignment = Alignment.Center,
            ) {
                CatnipIcon(type = TabIconType.Tick, modifier = Modifier.size(12.dp), tint = AppColors.white)
            }
        }
    }
}
