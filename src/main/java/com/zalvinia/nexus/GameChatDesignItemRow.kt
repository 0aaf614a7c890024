/*
 * Draws one editable design item and lets the user mark an area of its preview image. The only
 * local state is selecting: the select button toggles it, the overlay reads it to accept a drag,
 * and the overlay's pick callback turns it off; it is remembered per image URL. The selected area
 * itself is owned by the caller. Picks go out through onAreaSelected and removals through
 * onAreaCleared, both tagged with the image URL, and come back as selectedArea. The hint line
 * under the buttons reflects selecting first and the stored area second.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.presentation.GameChatDesignAreaUi
import com.zalvinia.nexus.game.presentation.GameChatDesignItemUi
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Shows one design item with an optional image preview, an area selection toggle and a clear
 * action. Selected areas are reported to the caller by image URL.
 */
@Composable
fun GameChatDesignItemRow(
    item: GameChatDesignItemUi,
    selectedArea: GameChatDesignAreaUi?,
    onAreaSelected: (String, GameChatDesignAreaUi) -> Unit,
    onAreaCleared: (String) -> Unit,
) {
    // The context is needed to resolve AppStrings into localized text.
    val context = LocalContext.current
    // The state key below and the blank check both use this one value, so they always agree on
    // which image is current.
    val imageUrl = item.imageUrl

    // Area selection mode resets whenever the item's image changes.
    val selecting = remember(imageUrl) { mutableStateOf(false) }

    // Clip, background and border share the 12dp corner shape, and padding comes last, so the 10dp
    // inset sits inside the hairline border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors.backgroundPage)
            .border(0.5.dp, AppColors.strokeWeak, RoundedCornerShape(12.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A blank URL is treated like null: no preview, no select button and no clear button are
        // shown.
        val selectedUrl = imageUrl?.takeIf { it.isNotBlank() }
        if (selectedUrl != null) {
            // Children of this box stack in order, so the area overlay, added after the web view,
            // draws over the 104dp-high preview.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(AppColors.backgroundBase2),
            ) {
                // The web view fills the box, so the overlay and the preview cover the same area.
                GamePreviewWebView(
                    url = selectedUrl,
                    modifier = Modifier.fillMaxSize(),
                )
                // The callback passes selectedUrl so the caller knows which image the area belongs
                // to, and it turns selection mode off after one area is picked. It is remembered
                // on selectedUrl, the caller's lambda and the state holder, so a new image or a
                // new callback gives a fresh lambda.
                GameChatDesignAreaOverlay(
                    area = selectedArea,
                    isSelecting = selecting.value,
                    onAreaSelected = remember(selectedUrl, onAreaSelected, selecting) {
                        { area ->
                            onAreaSelected(selectedUrl, area)
                            // This runs after onAreaSelected, so the caller gets the area before
                            // the overlay leaves selection mode.
                            selecting.value = false
                        }
                    },
                )
            }
        }
        // The title takes all the width the buttons leave, and the buttons appear only when there
        // is a preview image.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A null or blank title falls back to the localized key screen label.
            Text(
                modifier = Modifier.weight(1f),
                text = item.title?.takeIf { it.isNotBlank() } ?: AppStrings.Game.keyScreen.get(context),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textPrimary,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (selectedUrl != null) {
                // Copying selectedUrl into a local val lets the clear lambda capture a plain
                // String for the remember key.
                val selectedUrlValue = selectedUrl
                // The toggle lambda is remembered on the state holder, which changes with the
                // image URL, so it always flips the current holder; its label reads cancel while
                // selecting and select area otherwise.
                AppButton(
                    onClick = remember(selecting) { { selecting.value = !selecting.value } },
                    text = if (selecting.value) AppStrings.Common.cancel.get(context) else AppStrings.Game.selectArea.get(context),
                    variant = AppButtonVariant.Primary,
                    size = AppButtonSize.XS,
                    shape = AppButtonShape.Borderless,
                )
                // Clear is offered only when an area exists and there is a preview image to clear
                // it from.
                if (selectedArea != null) {
                    // Clearing reports only the URL and leaves selecting as it is, so selection
                    // mode stays open if it was open.
                    AppButton(
                        onClick = remember(selectedUrlValue, onAreaCleared) { { onAreaCleared(selectedUrlValue) } },
                        text = AppStrings.Game.clear.get(context),
                        variant = AppButtonVariant.Secondary,
                        size = AppButtonSize.XS,
                        shape = AppButtonShape.Borderless,
                    )
                }
            }
        }
        // The drag hint wins over the regenerate hint, so while selecting, an existing area's
        // message stays hidden.
        if (selecting.value) {
            Text(
                text = AppStrings.Game.dragToMark.get(context),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textSecondary,
            )
        } else if (selectedArea != null) {
            // Reached only when not selecting and the caller holds an area for this item.
            Text(
                text = AppStrings.Game.selectedAreaRegenerate.get(context),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.textSecondary,
            )
        }
    }
}
