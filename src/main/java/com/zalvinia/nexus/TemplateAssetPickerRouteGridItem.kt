/*
 * Renders one picker grid cell per index. It looks up the media, loads its thumbnail and builds a
 * click handler bound to the shared picker state. The cell is a square tile whose subtle
 * background shows until a thumbnail exists, with a small play icon overlaid for videos. Clicking
 * is disabled while busy.
 */
package com.zalvinia.nexus

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Square grid cell for one gallery item: thumbnail, a play badge for videos, and a click
 * that assigns the item to the selected requirement slot.
 */
class TemplateAssetPickerRouteGridItem(
    private val items: List<GalleryMedia>,
    private val busy: Boolean,
    private val requirements: List<GameTemplateAssetRequirement>,
    private val selectedSlot: MutableState<String?>,
    private val context: Context,
    private val replacements: MutableState<MutableMap<String, String>>,
    private val editedAssetId: MutableState<String?>,
    private val editedUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The index comes from the lazy grid and must lie within items, otherwise the lookup
        // throws.
        val media = items[index]
        val thumb = rememberGalleryThumbnail(media.uri)
        // Keyed on every input except busy, so recompositions reuse one handler until one of those
        // inputs changes; busy only toggles the clickable's enabled flag.
        val onClick = remember(media, requirements, selectedSlot, context, replacements, editedAssetId, editedUrl) {
            TemplateAssetPickerItemClick(media, context, requirements, selectedSlot, replacements, editedAssetId, editedUrl)
        }
        val tile = Modifier
            .aspectRatio(1f)
            .background(AppColors.backgroundSubtle)
            .clickable(
                enabled = !busy,
                onClick = onClick
            )
        Box(modifier = tile) {
            // While the thumbnail is null, the tile shows only its background colour.
            if (thumb != null) {
                Image(
                    bitmap = thumb.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Videos get a 14 dp play icon, inset 4 dp from the bottom-end corner and drawn above
            // the thumbnail.
            if (media.isVideo()) {
                CatnipIcon(
                    tabIconType = TabIconType.PlayFill,
                    tint = AppColors.white,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(4.dp)
                        .size(14.dp)
                )
            }
        }
    }
}
