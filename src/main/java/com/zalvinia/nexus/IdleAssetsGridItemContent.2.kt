/*
 * Renders one square cell of a lazy grid for the asset at a given index: the class holds the whole
 * list, the current selection order, display flags and callbacks, and its invoke operator is
 * called once per grid item with the item scope and the index. A tap hands the asset to onToggle.
 * A long press on an asset with generation data stores its id in the shared copyForIdDelegate
 * state, and that cell then shows MemeCopyBubble until the copy action or a dismissal sets the
 * state back to null. Selection is shown by the asset's one-based position in selectedIds, as a
 * numbered badge and a border. Video cells show either a play icon or a duration label, and an
 * expand chevron appears only when onExpandCell is given.
 */
package com.zalvinia.nexus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * Grid cell content for one asset of the idle assets grid, invoked per index of [items].
 */
internal class IdleAssetsGridItemContent(
    val items: List<UserAsset>,
    val selectedIds: List<String>,
    val cellCheckerboard: Boolean,
    val hideSelectionBadge: Boolean,
    val onCopy: ((UserAsset) -> Unit)?,
    val haptics: HapticFeedback,
    val onToggle: (UserAsset) -> Unit,
    val copyForIdDelegate: MutableState<String?>,
    val onExpandCell: ((Int) -> Unit)?,
    val isVideo: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
                // The index must lie within items, because the list is read directly and an
                // out-of-range index throws.
                val asset = items[index]
                // Prefer the video thumbnailUrl, fall back to assetUrl.
                val src =
                    (asset.aiVideoMeta?.thumbnailUrl?.takeIf { it.isNotBlank() }
                            ?: asset.assetUrl)
                        ?.takeIf { it.isNotBlank() }
                val selectionIndex = selectedIds.indexOf(asset.assetId)
                // indexOf returns the first match or -1. For example, with selectedIds ["a", "b"]
                // the asset "b" gets selectionNumber 2, while an asset not in the list gets null,
                // which hides the number and the border.
                val selectionNumber = selectionIndex.takeIf { it >= 0 }?.plus(1)
                // Long press only acts when the asset has a non-blank prompt or at least one
                // reference asset; with neither, the long-press callback is still attached but
                // does nothing.
                val hasGenerationInfo =
                    asset.generationPrompt?.isNotBlank() == true ||
                            asset.generationReferenceAssets.isNotEmpty()
                val maskShape = RoundedCornerShape(16.dp)
                // A missing, zero or negative duration becomes null, which for a video selects the
                // play icon instead of the label.
                val durationSeconds = asset.aiVideoMeta?.duration?.takeIf { it > 0 }
                // Keyed on the values it reads, so a cell that now shows another asset gets a
                // fresh lambda. The long press gives haptic feedback and writes this asset's id
                // over any id stored earlier, so the bubble follows the most recent long-pressed
                // cell.
                val onCopyCb = remember(onCopy, hasGenerationInfo, haptics, asset) {
                    {
                        if (hasGenerationInfo && onCopy != null) {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            copyForIdDelegate.value = asset.assetId
                        }
                    }
                }
                // Remembered per asset and callback, so the click lambda keeps its identity across
                // recompositions while both stay the same.
                val onToggleCb = remember(onToggle, asset) {
                    { onToggle(asset) }
                }
                // clip comes before the background, checkerboard and click modifiers, so each of
                // them, including the press indication, stays inside the 16 dp rounded shape. The
                // aspect ratio of 1 makes the cell height equal to its column width.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(maskShape)
                            .then(
                                if (cellCheckerboard) {
                                    // remember without keys keeps the first checkerboardDraw value
                                    // for as long as this call site stays in composition.
                                    Modifier.drawBehind(remember { checkerboardDraw })
                                } else {
                                    Modifier.background(AppColors.backgroundSubtle)
                                },
                            ).then(
                                if (selectionNumber != null && !hideSelectionBadge) {
                                    // The 2 dp border marks a selected asset only while badges are
                                    // shown; with badges hidden, selection leaves no mark on the
                                    // cell.
                                    Modifier.border(2.dp, AppColors.brandPrimary, maskShape)
                                } else {
                                    Modifier
                                },
                            ).combinedClickable(
                                onLongClick = onCopyCb,
                                onClick = onToggleCb,
                            ),
                ) {
                    // src is null when both the thumbnail and the asset URL are missing or blank,
                    // and in that case the placeholder fills the cell instead.
                    if (src != null) {
                        RemoteRasterImage(
                            src,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        ImagePlaceholder(modifier = Modifier.fillMaxSize())
                    }
                    if (onExpandCell != null) {
                        // A 32 dp gradient from transparent to 60 percent black runs along the
                        // bottom edge. It is declared before the bottom row, so the chevron and
                        // the label are drawn over it.
                        Box(
                            modifier =
                                Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .height(32.dp)
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(
                                                Color.Transparent,
                                                Color.Black.copy(alpha = 0.6f),
                                            ),
                                        ),
                                    ),
                        )
                    }
                    // The play icon and the duration label exclude each other: a video shows the
                    // label when durationSeconds is known, otherwise the icon.
                    if (isVideo && durationSeconds == null) {
                        Image(
                            painter = painterResource(R.drawable.ic_play_fill),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .align(Alignment.TopStart)
                                    .padding(8.dp)
                                    .size(width = 14.dp, height = 16.dp),
                            colorFilter = ColorFilter.tint(AppColors.white),
                        )
                    }
                    // The badge circle is drawn whenever badges are shown. It is white with the
                    // one-based number when the asset is selected, and otherwise translucent black
                    // with only the white ring.
                    if (!hideSelectionBadge) {
                        Box(
                            modifier =
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(8.dp)
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (selectionNumber != null) AppColors.white else Color.Black.copy(alpha = 0.35f),
                                    ).border(1.5.dp, AppColors.white, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (selectionNumber != null) {
                                Text(
                                    text = selectionNumber.toString(),
                                    color = AppColors.textPrimary,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                    // The bubble appears only in a cell whose asset id matches the shared state,
                    // and only when onCopy exists, so a stored id with onCopy absent shows
                    // nothing.
                    if (copyForIdDelegate.value == asset.assetId && onCopy != null) {
                        // Dismissing clears the shared id, which removes the bubble on the next
                        // recomposition without calling onCopy.
                        val onDismiss = remember() {
                            { copyForIdDelegate.value = null }
                        }
                        MemeCopyBubble(
                            onCopy = remember(onCopy, asset) {{
                                // The copy runs first, and then the shared id is cleared so the
                                // bubble closes after the action.
                                onCopy.invoke(asset)
                                copyForIdDelegate.value = null
                            }},
                            onDismiss = onDismiss,
                        )
                    }
                    // Row for the duration label and/or the expand chevron. The empty Spacers
                    // fill unused slots so SpaceBetween keeps the chevron at the right edge.
                    if (isVideo && durationSeconds != null || onExpandCell != null) {
                        Row(
                            modifier =
                                Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .padding(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            if (isVideo && durationSeconds != null) {
                                // durationSeconds is split into minutes and seconds, e.g. 125 gives "02:05";
                                // minutes are not wrapped into hours, so 3725 gives "62:05".
                                val formattedTime = String.format("%02d:%02d", durationSeconds / 60, durationSeconds % 60)
                                // weight with fill set to false lets the label take at most the
                                // space the chevron leaves without stretching, and maxLines 1
                                // keeps the label on a single line.
                                Text(
                                    text = formattedTime,
                                    color = AppColors.white,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        shadow =
                                            Shadow(
                                                color = Color.Black.copy(alpha = 0.8f),
                                                blurRadius = 2f,
                                            ),
                                        lineHeight = 20.sp,
                                        lineHeightStyle =
                                            LineHeightStyle(
                                                alignment = LineHeightStyle.Alignment.Center,
                                                trim = LineHeightStyle.Trim.None,
                                            ),
                                    ),
                                    maxLines = 1,
                                    modifier = Modifier
                                        .padding(start = 2.dp)
                                        .weight(1f, fill = false),
                                )
                            } else {
                                Spacer(Modifier)
                            }
                            if (onExpandCell != null) {
                                // Keyed on index, so the lambda reports this cell's grid position
                                // rather than the asset id; for example, tapping the chevron of
                                // the third cell calls onExpandCell(2).
                                val onExpandCb = remember(onExpandCell, index) {
                                    { onExpandCell(index) }
                                }
                                // The 24 dp box gives the chevron a larger touch area than its 18
                                // dp image. Because the box is clickable itself, a tap here goes
                                // to onExpandCell rather than to the cell's toggle.
                                Box(
                                    modifier =
                                        Modifier
                                            .size(24.dp)
                                            .clickable(onClick = onExpandCb),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Image(
                                        painter = painterResource(R.drawable.ic_chevron_expand),
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp),
                                        colorFilter = ColorFilter.tint(AppColors.white),
                                    )
                                }
                            } else {
                                // With no chevron, the row holds the duration label and this
                                // Spacer, which keeps the label at the start.
                                Spacer(Modifier)
                            }
                        }
                    }
                }
            }
}
