/*
 * Renders one page of a preview pager as a rounded cell sized by cellW and cellH, showing a
 * loading animation, a video or an image depending on what generations holds at that page index.
 * The class captures its inputs once and exposes an operator invoke on PagerScope, so a pager's
 * page content can call it for each page. Overlays are stacked after the main content: a bottom
 * gradient with a duration label for videos, a prompt copy button, and an expand control for image
 * pages. The lists generations, promptHistory and refHistory are all read at the same page index,
 * and a missing entry gives null or empty rather than an exception.
 */
package com.zalvinia.nexus

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.game.domain.model.GeneratedAsset
import com.zalvinia.nexus.ui.theme.AppColors

/**
 * cellW and cellH are plain floats turned into dp when laid out. onVideoTap and onExpand are
 * optional, and when either is null its tap target is not built at all.
 */
internal class PreviewPagerItem(
    private val cellW: Float,
    private val cellH: Float,
    private val generations: List<MakeGeneration>,
    private val onVideoTap: ((GeneratedAsset) -> Unit)?,
    private val pagerState: PagerState,
    private val imageDisplayMode: ImageDisplayMode,
    private val promptHistory: List<String>,
    private val refHistory: List<List<GenerationPromptRefAsset>>,
    private val context: Context,
    private val onExpand: ((Int) -> Unit)?,
) {

    /**
     * Reads pagerState.currentPage, so when the centered page changes, pages recompose and the
     * video player, copy button and expand control move to the new current page.
     */
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // The whole cell is clickable only when this page has a video and onVideoTap is set;
        // otherwise an empty Modifier is chained and taps reach nothing here. canFocus = false
        // keeps the click target out of focus traversal.
        Box(
            modifier = Modifier
                .width(cellW.dp)
                .height(cellH.dp)
                .clip(RoundedCornerShape(20.dp))
                .then(
                    generations.getOrNull(page)?.video?.takeIf { onVideoTap != null }?.let { vid ->
                        Modifier
                            .focusProperties { canFocus = false }
                            .clickable { onVideoTap?.invoke(vid) }
                    } ?: Modifier,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A null gen means the list has no entry for this page yet, e.g. page 3 with only two
            // generations, so a loading animation fills the cell.
            val gen = generations.getOrNull(page)
            when {
                gen == null -> {
                    RotatingGradientLoading(modifier = Modifier.fillMaxSize())
                }

                gen.video != null -> {
                    // Uses thumbnailUrl when it is non-null, else assetUrl, and turns a blank
                    // result into null. A non-null but blank thumbnail gives no cover; it does not
                    // fall back to assetUrl.
                    val coverUrl = (gen.video.thumbnailUrl ?: gen.video.assetUrl).takeIf { it.isNotBlank() }
                    val videoUrl = gen.video.assetUrl.takeIf { it.isNotBlank() }
                    // Only the page equal to currentPage with a usable assetUrl builds
                    // TemplateCoverVideo, so at most one page at a time shows a player and its
                    // neighbours show a still cover.
                    val isCenteredVideoPage = page == pagerState.currentPage && videoUrl != null
                    when {
                        isCenteredVideoPage -> TemplateCoverVideo(
                            videoUrl = videoUrl,
                            coverUrl = coverUrl,
                            backgroundHex = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(AppColors.backgroundSubtle),
                        )

                        coverUrl != null -> RemoteRasterImage(
                            url = coverUrl,
                            placeholder = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .background(AppColors.backgroundSubtle),
                            contentScale = ContentScale.Crop,
                        )

                        else -> ImagePlaceholder(Modifier.fillMaxSize())
                    }
                }

                else -> {
                    // chosen may return null for this mode, which ends in the placeholder below.
                    val img = gen.chosen(imageDisplayMode)
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .drawBehind {
                                // In Cutout mode a checkerboard, with 8.dp converted to pixels, is
                                // drawn behind the image so transparent areas stay visible; other
                                // modes get a solid brandSoft fill.
                                if (imageDisplayMode == ImageDisplayMode.Cutout) {
                                    drawCheckerboard(8.dp.toPx())
                                } else {
                                    drawRect(AppColors.brandSoft)
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        val imgUrl = img?.assetUrl?.takeIf { it.isNotBlank() }
                        if (imgUrl == null) {
                            ImagePlaceholder(Modifier.fillMaxSize())
                        } else {
                            RemoteRasterImage(
                                url = imgUrl,
                                placeholder = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                }
            }
            // Formats as two-digit minutes and seconds without wrapping into hours: 125 gives
            // "02:05", 3725 gives "62:05". Null, zero or negative durations give no label.
            val duration = gen?.video?.duration
            val formattedDuration = if (duration != null && duration > 0) {
                "%02d:%02d".format(duration / 60, duration % 60)
            } else null

            // The dark bottom gradient is drawn for every video page, even when there is no
            // duration text to sit on it.
            if (gen?.video != null) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(40.dp)
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.6f),
                                ),
                            ),
                        ),
                )
                if (formattedDuration != null) {
                    Text(
                        text = formattedDuration,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(12.dp),
                        color = AppColors.white,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Copy button for the current page's prompt and its reference assets
            val prompt = promptHistory.getOrNull(page)
            // Shown only on the current page, only once its generation exists, and only when the
            // prompt at the same index is non-blank.
            if (gen != null && page == pagerState.currentPage && !prompt.isNullOrBlank()) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(28.dp)
                        .shadow(4.dp, CircleShape, clip = false)
                        .clip(CircleShape)
                        .background(AppColors.white)
                        .focusProperties { canFocus = false }
                        .clickable {
                            // The prompt is trimmed, and references fall back to an empty list
                            // when refHistory is shorter than the page index.
                            val payload = GenerationPromptPayload(
                                prompt = prompt.trim(),
                                references = refHistory.getOrNull(page).orEmpty(),
                            )
                            // The clipboard write and the confirmation toast both happen only for
                            // a non-empty payload, so the toast never appears without a copy.
                            if (!payload.isEmpty()) {
                                GenerationPromptClipboard.write(context, payload)
                                Toast.makeText(context, AppStrings.Game.promptCopied.get(context), Toast.LENGTH_SHORT).show()
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    CatnipIcon(TabIconType.DocOnDoc, Modifier.size(16.dp), colorOverride = AppColors.textPrimary)
                }
            }

            // Limited to image pages on the current page with a callback present. Because video
            // pages are excluded, this gradient never stacks on the video gradient drawn above.
            if (onExpand != null && gen != null && gen.video == null && page == pagerState.currentPage) {
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(40.dp)
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.6f),
                                ),
                            ),
                        ),
                )
                // Passes the page index to onExpand, so the caller maps it back into its own
                // generations list.
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(12.dp)
                        .size(24.dp)
                        .focusProperties { canFocus = false }
                        .clickable { onExpand(page) },
                    contentAlignment = Alignment.Center,
                ) {
                    androidx.compose.foundation.Image(
                        painter = androidx.compose.ui.res.painterResource(R.drawable.ic_chevron_expand),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(AppColors.white),
                    )
                }
            }
        }
    }
}
