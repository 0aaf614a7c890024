/*
 * Shows a full-screen Compose editor that lets the user rotate a bitmap, pick an aspect ratio,
 * drag a crop frame, and then returns the cropped bitmap. The overlay keeps the frame in
 * canvas-local pixels and bounds it by imageRect, the fitted bounds of the image after its quarter
 * turns. Drags go through hitTest to pick a handle and then through applyDrag and clampRect to get
 * the next frame. drawCropOverlay paints the frame. On Done, cropBitmap maps the frame back to
 * source pixels using unturnedRect and the total angle, and the frame is also reported as
 * fractions of imageRect.
 */
package com.zalvinia.nexus

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import com.zalvinia.nexus.ui.theme.interFamily
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
fun ImageCropEditorOverlay(
    source: Bitmap,
    onComplete: (Bitmap, Rect) -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The chosen CropRatio entry; its nullable ratio is passed to initialCrop and applyDrag as
    // width divided by height.
    var cropRatio by remember { mutableStateOf(CropRatio.Free) }
    // Quarter-turn angle from the rotate button: 0, -90, -180 or -270, because the click handler
    // wraps it.
    var coarseRotationDeg by remember { mutableStateOf(0f) }
    // Fine tilt from the slider, kept within -45..45 by CropRotateSlider; it is added to the
    // coarse angle but never changes imageRect.
    var fineRotationDeg by remember { mutableStateOf(0f) }
    val totalRotationDeg = coarseRotationDeg + fineRotationDeg
    var canvasSize by remember { mutableStateOf(Size.Zero) }
    // After an odd number of quarter turns the image shows on its side, so its width and height
    // swap places.
    val quarterTurned = coarseRotationDeg.roundToInt() / 90 % 2 != 0
    // The image rect is the turned image's bounds, recomputed only when the canvas size, the
    // source or the quarter turn changes. Everything else is measured in this canvas-local pixel
    // space.
    val imageRect = remember(canvasSize, source, quarterTurned) {
        // Fitting with swapped sides makes a 4000x3000 source turned -90 fit as 3000x4000, so the
        // frame bounds match what is on screen.
        if (quarterTurned) cropAspectFit(source.height, source.width, canvasSize)
        else cropAspectFit(source.width, source.height, canvasSize)
    }
    // Where the unturned image is laid out before the rotation: the image rect itself, or the
    // same centre with the sides swapped back.
    val unturnedRect = if (quarterTurned) {
        // Example: an imageRect of 600x800 centred at (400,450) gives an unturnedRect of 800x600
        // at (0,150), which the rotation then turns into the 600x800 view.
        Rect(imageRect.center - Offset(imageRect.height / 2f, imageRect.width / 2f), Size(imageRect.height, imageRect.width))
    } else imageRect
    // The crop frame in the same canvas pixels as imageRect; it stays Rect.Zero until the first
    // layout gives a real imageRect.
    var cropRect by remember { mutableStateOf(Rect.Zero) }
    // Set once when a drag starts and cleared on end or cancel, so a drag keeps moving one handle
    // even when the finger leaves its hit zone.
    var activeHandle by remember { mutableStateOf(CropHandle.None) }
    // Height of the bottom controls column — padded out of the canvas so the crop frame
    // stays visible above the panel.
    var controlsHeight by remember { mutableStateOf(0) }
    // Half-size of the square touch zone around each corner, in pixels; the zone reaches 30dp
    // outside the frame as well as inside it.
    val handleHitExtension = with(density) { 30.dp.toPx() }
    // Smallest side, in pixels, that applyDrag and clampRect allow the frame to shrink to while
    // dragging.
    val minCropSizePx = with(density) { 48.dp.toPx() }

    // System back cancels in the same way as the caller's cancel path and produces no bitmap.
    BackHandler { onCancel() }

    // Each change of layout, quarter turn or ratio replaces the user's frame with a fresh centred
    // one; a fine tilt does not.
    LaunchedEffect(imageRect, cropRatio) {
        // Before the first measurement canvasSize is zero and cropAspectFit gives Rect.Zero, so no
        // frame is built yet.
        if (imageRect.width > 1f) {
            cropRect = initialCrop(imageRect, cropRatio.ratio)
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(bottom = with(density) { controlsHeight.toDp() })
                .statusBarsPaddingCompat()
                .padding(20.dp)
                .onSizeChanged { canvasSize = Size(it.width.toFloat(), it.height.toFloat()) }
        ) {
            // Skips all drawing and gesture handling until the canvas has been measured.
            if (imageRect.width > 1f) {
                val bitmap = remember(source) { source.asImageBitmap() }
                // Checkered alpha backdrop clipped to the image rect.
                Canvas(Modifier.fillMaxSize()) {
                    val cell = 8.dp.toPx()
                    clipRect(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom) {
                        drawCheckerboard(cell, Color(0xFF383838), Color(0xFF474747))
                    }
                }
                // The Image is sized to the unturned bounds so that, once rotated about its
                // centre, it fills imageRect; with a fine tilt its corners leave part of imageRect
                // showing the checkerboard.
                val imgW = with(density) { unturnedRect.width.toDp() }
                val imgH = with(density) { unturnedRect.height.toDp() }
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .offset { IntOffset(unturnedRect.left.toInt(), unturnedRect.top.toInt()) }
                        .size(imgW, imgH)
                        .rotate(totalRotationDeg)
                )
                // Crop dim + outline + L-corners, plus the drag handling for the crop frame.
                Canvas(
                    Modifier
                        .fillMaxSize()
                        .pointerInput(imageRect, cropRatio) {
                            // The pointerInput keys restart this detector when imageRect or the
                            // ratio changes, so the lambda never uses stale values for them.
                            detectDragGestures(
                                onDragStart = { p ->
                                    activeHandle = cropRect.hitTest(p, handleHitExtension)
                                },
                                onDragEnd = { activeHandle = CropHandle.None },
                                onDragCancel = { activeHandle = CropHandle.None },
                            ) { change, drag ->
                                change.consume()
                                // A drag that starts outside the frame and its corner zones gets
                                // None and leaves the frame as it is.
                                if (activeHandle != CropHandle.None) {
                                    cropRect = applyDrag(
                                        imageRect, cropRect, activeHandle, cropRatio,
                                        minCropSizePx, drag.x, drag.y
                                    )
                                }
                            }
                        }
                ) {
                    drawCropOverlay(imageRect, cropRect)
                }
            }
        }

        // Bottom panel: gesture handle, ratio row, rotate row.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .onSizeChanged { controlsHeight = it.height }
                .shadow(16.dp, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), clip = false)
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(Color.White.copy(alpha = 0.06f))
                .border(0.5.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
        ) {
            // Header: grabber + Reset (left) · Crop title (center) · Done (right).
            Box(
                Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    Modifier
                        .padding(top = 5.dp)
                        .align(Alignment.TopCenter)
                        .width(36.dp).height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.2f))
                )
                Box(
                    Modifier
                        .align(Alignment.CenterStart)
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable {
                            // Reset clears the ratio and both angles; the next composition
                            // recomputes imageRect, and the LaunchedEffect sets the frame again if
                            // the ratio or the bounds changed.
                            cropRatio = CropRatio.Free
                            coarseRotationDeg = 0f
                            fineRotationDeg = 0f
                            cropRect = imageRect
                        },
                    contentAlignment = Alignment.Center
                ) {
                    CatnipIcon(TabIconType.Reset, Modifier.size(24.dp), tint = Color.White)
                }
                Text(
                    AppStrings.Game.crop.get(context),
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Row(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .height(36.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(AppColors.brandPrimary)
                        .clickable {
                            // The unturned bounds are passed because the scale from screen to
                            // bitmap pixels must come from the side that matches source.width.
                            val cropped = cropBitmap(source, unturnedRect, cropRect, totalRotationDeg)
                            val w = imageRect.width
                            val h = imageRect.height
                            // Fractions are taken against imageRect, so they describe the frame in
                            // the turned orientation. Example: imageRect.left 20, width 800, frame
                            // left 220 gives 0.25. The coerceIn calls hold every edge within 0..1.
                            val normalized = if (w > 1f && h > 1f) {
                                Rect(
                                    ((cropRect.left - imageRect.left) / w).coerceIn(0f, 1f),
                                    ((cropRect.top - imageRect.top) / h).coerceIn(0f, 1f),
                                    ((cropRect.right - imageRect.left) / w).coerceIn(0f, 1f),
                                    ((cropRect.bottom - imageRect.top) / h).coerceIn(0f, 1f)
                                )
                            } else Rect(0f, 0f, 1f, 1f)
                            onComplete(cropped, normalized)
                        }
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    CatnipIcon(TabIconType.Tick, Modifier.size(18.dp), tint = AppColors.textPrimary)
                    Text(AppStrings.Common.done.get(context), color = AppColors.textPrimary, fontSize = 14.sp, fontFamily = interFamily, fontWeight = FontWeight.SemiBold)
                }
            }

            // Ratio row.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One button per CropRatio entry, in declaration order; tapping one sets the
                // ratio, which triggers the LaunchedEffect to re-centre the frame.
                CropRatio.entries.forEach { ratio ->
                    CropRatioButton(ratio, ratio == cropRatio) { cropRatio = ratio }
                }
            }

            // Rotate row.
            Row(
                Modifier.fillMaxWidth().padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Rotate button — turns the image 90° counter-clockwise.
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable {
                            // Each tap subtracts 90, which the shown rotate calls treat as
                            // counter-clockwise.
                            coarseRotationDeg -= 90f
                            // Wraps -360 back to 0, so the angle cycles through four values and
                            // quarterTurned stays correct for negative angles.
                            if (coarseRotationDeg <= -360f) coarseRotationDeg += 360f
                        },
                    contentAlignment = Alignment.Center
                ) {
                    CatnipIcon(AppIcons.arrowTurnLeftRectangle, Modifier.size(24.dp), tint = Color.White)
                }
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text(AppStrings.Game.rotate.get(context), Modifier.weight(1f), color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp, fontFamily = interFamily, fontWeight = FontWeight.SemiBold)
                        Text("${fineRotationDeg.roundToInt()}°", color = Color.White.copy(alpha = 0.4f), fontSize = 12.sp, fontFamily = interFamily, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(6.dp))
                    CropRotateSlider(
                        value = fineRotationDeg,
                        onValueChange = { fineRotationDeg = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Corners are tested before the body, in this fixed order. On a small frame the corner zones
 * overlap; a point 24dp from every corner of a 48dp frame lies within 30dp of all four, so it
 * picks TopLeft.
 */
private fun Rect.hitTest(point: Offset, extension: Float): CropHandle = when {
    hitTestNear(point, extension, left, top) -> CropHandle.TopLeft
    hitTestNear(point, extension, right, top) -> CropHandle.TopRight
    hitTestNear(point, extension, left, bottom) -> CropHandle.BottomLeft
    hitTestNear(point, extension, right, bottom) -> CropHandle.BottomRight
    contains(point) -> CropHandle.Move
    else -> CropHandle.None
}

/**
 * Square test, not circular: both axis distances must be within the extension.
 */
private fun hitTestNear(point: Offset, extension: Float, x: Float, y: Float): Boolean {
    return abs(point.x - x) <= extension && abs(point.y - y) <= extension
}

/**
 * Grows a too-small frame to minSize by pushing its right and bottom edges, then clips every edge
 * to the image, so the image bounds win when both cannot hold.
 */
private fun clampRect(minSize: Float, image: Rect, value: Rect): Rect {
    val l = value.left
    val t = value.top
    val r = if (value.right - value.left < minSize) value.left + minSize else value.right
    val b = if (value.bottom - value.top < minSize) value.top + minSize else value.bottom
    val cl = if (l < image.left) image.left else l
    val ct = if (t < image.top) image.top else t
    val cr = if (r > image.right) image.right else r
    val cb = if (b > image.bottom) image.bottom else b
    return Rect(cl, ct, cr, cb)
}

/**
 * Turns one drag step (dx, dy in pixels) into the next frame. The edges the handle does not own
 * stay put, a fixed ratio is enforced from the new width, and clampRect has the last word. Move
 * returns early and skips both ratio and clamping.
 */
private fun applyDrag(
    image: Rect,
    current: Rect,
    handle: CropHandle,
    ratio: CropRatio,
    minSize: Float,
    dx: Float,
    dy: Float
): Rect {
    var next = when (handle) {
        // Edges moved towards the opposite side stop minSize short of it. Edges moved outward are
        // not limited here; clampRect later restores the minimum and clips to the image.
        CropHandle.TopLeft -> Rect(minOf(current.left + dx, current.right - minSize), minOf(current.top + dy, current.bottom - minSize), current.right, current.bottom)
        CropHandle.TopRight -> Rect(current.left, minOf(current.top + dy, current.bottom - minSize), current.right + dx, current.bottom)
        CropHandle.BottomLeft -> Rect(minOf(current.left + dx, current.right - minSize), current.top, current.right, current.bottom + dy)
        CropHandle.BottomRight -> Rect(current.left, current.top, current.right + dx, current.bottom + dy)
        CropHandle.Move -> {
            // Keeps the whole frame inside the image while keeping its size; the allowed range for
            // left is image.left up to image.right minus the frame width.
            val l = (current.left + dx).coerceIn(image.left, image.right - current.width)
            val t = (current.top + dy).coerceIn(image.top, image.bottom - current.height)
            return Rect(l, t, l + current.width, t + current.height)
        }
        // None never reaches here from the overlay, which checks the handle first; the frame is
        // returned unchanged.
        CropHandle.None -> return current
    }
    // With a fixed ratio the width decides and the height follows, so vertical motion alone does
    // not resize a ratio-locked frame.
    val r = ratio.ratio
    if (r != null) {
        // The minSize * r term keeps the height at minSize or more for wide ratios. Example: r =
        // 2, minSize 100, width 150 gives w = 200, h = 100.
        val w = max(max(minSize, minSize * r), next.width)
        val h = w / r
        // Keeps the corner opposite the dragged handle fixed, so the frame grows or shrinks away
        // from it.
        next = when (handle) {
            CropHandle.TopLeft -> Rect(next.right - w, next.bottom - h, next.right, next.bottom)
            CropHandle.TopRight -> Rect(next.left, next.bottom - h, next.left + w, next.bottom)
            CropHandle.BottomLeft -> Rect(next.right - w, next.top, next.right, next.top + h)
            else -> Rect(next.left, next.top, next.left + w, next.top + h)
        }
    }
    // After clipping, a frame near an image edge may come out smaller than the ratio calls for.
    return clampRect(minSize, image, next)
}


/**
 * Shows a ratio as a small outlined box of that shape with its title below it; the whole column is
 * the tap target and shows no ripple.
 */
@Composable
fun CropRatioButton(ratio: CropRatio, selected: Boolean, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        Modifier
            .width(36.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        val tint = if (selected) Color.White else Color.White.copy(alpha = 0.4f)
        Box(Modifier.size(32.dp), contentAlignment = Alignment.Center) {
            if (ratio == CropRatio.Free) {
                CatnipIcon(TabIconType.Freedom, Modifier.size(18.dp), tint = tint)
            } else {
                // The longer side of the preview box is 18dp. Example: r = 2 gives 18x9dp, r = 0.5
                // gives 9x18dp. A null ratio on a non-Free entry draws a square.
                val r = ratio.ratio ?: 1f
                val size = 18.dp
                val w = if (r >= 1f) size else size * r
                val h = if (r >= 1f) size / r else size
                Box(
                    Modifier
                        .width(w)
                        .height(h)
                        .border(2.dp, tint, RoundedCornerShape(4.dp))
                )
            }
        }
        Text(
            ratio.title,
            color = tint,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Horizontal slider for the fine angle, driven only by drags: the value is set from the finger's x
 * position, after touch slop, rather than by adding up deltas.
 */
@Composable
fun CropRotateSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Linear slider −45°..+45°. thumbWidth keeps the handle fully on the track.
    val density = LocalDensity.current
    val thumbWidthPx = with(density) { 12.dp.toPx() }
    val trackMin = -45f
    val trackMax = 45f
    var canvasWidth by remember { mutableStateOf(1f) }

    // Half a thumb is removed at each end so the thumb centre meets the track ends. Example: width
    // 312px and thumb 12px give a range of 300; x = 156 maps to 0.5, which is 0°.
    fun positionToValue(x: Float): Float {
        val range = canvasWidth - thumbWidthPx
        val r = ((x - thumbWidthPx / 2f) / range).coerceIn(0f, 1f)
        return trackMin + (trackMax - trackMin) * r
    }
    // The inverse of positionToValue, clamped so a value outside -45..45 still draws the thumb on
    // the track.
    fun valueToFraction(v: Float): Float {
        return ((v - trackMin) / (trackMax - trackMin)).coerceIn(0f, 1f)
    }

    Box(
        modifier
            .height(32.dp)
            .onSizeChanged { canvasWidth = it.width.toFloat() }
            .pointerInput(Unit) {
                // The Unit key never restarts this detector; positionToValue still reads the
                // current canvasWidth because it is state.
                detectDragGestures { change, _ ->
                    change.consume()
                    onValueChange(positionToValue(change.position.x))
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Full-width track.
        Box(
            Modifier
                .fillMaxWidth()
                .height(18.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(Color.White.copy(alpha = 0.1f))
        )
        val clamped = valueToFraction(value)
        // The 20dp outline is shifted left by 4dp so it sticks out 4dp on each side of the 12dp
        // thumb.
        val halfWidthPx = with(density) { 4.dp.toPx() } // 8dp total / 2
        // White outline drawn behind the thumb.
        Box(
            Modifier
                .offset { IntOffset((clamped * (canvasWidth - thumbWidthPx) - halfWidthPx).toInt(), 0) }
                .width(20.dp)  // 12 + 8
                .height(32.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(AppColors.white)
        )
        // Thumb body.
        Box(
            Modifier
                .offset { IntOffset((clamped * (canvasWidth - thumbWidthPx)).toInt(), 0) }
                .width(12.dp)
                .height(32.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(AppColors.brandDeep)
        )
    }
}

/**
 * Largest rect with the source's aspect ratio that fits inside area, centred. Example: 4000x3000
 * in 1000x1000 gives scale 0.25, size 1000x750, top 125. Any non-positive size gives Rect.Zero.
 */
fun cropAspectFit(srcW: Int, srcH: Int, area: Size): Rect {
    if (srcW <= 0 || srcH <= 0 || area.width <= 0f || area.height <= 0f) return Rect.Zero
    val scale = minOf(area.width / srcW.toFloat(), area.height / srcH.toFloat())
    val w = srcW * scale
    val h = srcH * scale
    val l = (area.width - w) / 2f
    val t = (area.height - h) / 2f
    return Rect(l, t, l + w, t + h)
}

/**
 * Largest centred frame of the given ratio inside imageRect; with no ratio it is the whole image.
 */
fun initialCrop(imageRect: Rect, ratio: Float?): Rect {
    if (imageRect.width <= 0f) return imageRect
    return if (ratio != null) {
        var cw = imageRect.width
        var ch = cw / ratio
        // If the full width is too tall for the ratio, the height decides. Example: 1000x750 with
        // ratio 1 gives a 750x750 frame at left offset 125.
        if (ch > imageRect.height) {
            ch = imageRect.height
            cw = ch * ratio
        }
        val l = imageRect.left + (imageRect.width - cw) / 2f
        val t = imageRect.top + (imageRect.height - ch) / 2f
        Rect(l, t, l + cw, t + ch)
    } else {
        imageRect
    }
}

// Dim region outside the crop + white outline + 24px L-shaped corners and edge midpoint stubs.
fun DrawScope.drawCropOverlay(imageRect: Rect, cropRect: Rect) {
    // Rect.Zero, or a frame under one pixel, draws nothing.
    if (cropRect.width < 1f || cropRect.height < 1f) return
    // Even-odd fill of the two rects dims only the part of imageRect outside the frame; the canvas
    // beyond the image stays undimmed.
    val dim = Path().apply {
        addRect(imageRect)
        addRect(cropRect)
        fillType = PathFillType.EvenOdd
    }
    drawPath(dim, Color.Black.copy(alpha = 0.5f))
    drawRect(
        color = Color.White.copy(alpha = 0.4f),
        topLeft = cropRect.topLeft,
        size = cropRect.size,
        style = Stroke(width = 1f)
    )
    val seg = 24f
    val stroke = 4f
    // Insetting by half of the 4px stroke keeps the corner marks inside the frame edge.
    val l = cropRect.left + 2f
    val t = cropRect.top + 2f
    val r = cropRect.right - 2f
    val b = cropRect.bottom - 2f
    val c = Color.White
    fun seg(x1: Float, y1: Float, x2: Float, y2: Float) =
        drawLine(c, Offset(x1, y1), Offset(x2, y2), strokeWidth = stroke, cap = StrokeCap.Square)
    // Four corners.
    seg(l, t, l + seg, t); seg(l, t, l, t + seg)
    seg(r - seg, t, r, t); seg(r, t, r, t + seg)
    seg(l, b, l + seg, b); seg(l, b - seg, l, b)
    seg(r - seg, b, r, b); seg(r, b - seg, r, b)
    // Edge midpoint stubs.
    val cx = (l + r) / 2f
    val cy = (t + b) / 2f
    seg(cx - 12f, t, cx + 12f, t)
    seg(cx - 12f, b, cx + 12f, b)
    seg(l, cy - 12f, l, cy + 12f)
    seg(r, cy - 12f, r, cy + 12f)
}

// Rotate (if needed) + crop the source bitmap. The cropRect is in Compose pixel
// coordinates; it is scaled to bitmap pixels by source.width / imageRect.width.
// Returns `source` unchanged when the rects are too small or the crop fails.
fun cropBitmap(source: Bitmap, imageRect: Rect, cropRect: Rect, totalDeg: Float): Bitmap {
    // Too small a layout or frame returns the source itself, uncropped.
    if (imageRect.width < 1f || cropRect.width < 1f) return source
    // One factor serves both axes because imageRect keeps the source's aspect ratio. Example:
    // 4000px wide shown 800px wide gives sx = 5, so a 400x300 frame becomes 2000x1500.
    val sx = source.width.toFloat() / imageRect.width
    // Any angle, quarter turns included, renders through a canvas; only an unrotated crop can use
    // a plain pixel subset.
    if (abs(totalDeg) > 0.001f) {
        val outW = (cropRect.width * sx).toInt().coerceAtLeast(1)
        val outH = (cropRect.height * sx).toInt().coerceAtLeast(1)
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(out)
        // Order matters: scale to bitmap pixels, move the frame's corner to the origin, then
        // rotate about the image centre, so output (0,0) is the frame's top-left as shown on
        // screen.
        canvas.scale(sx, sx)
        canvas.translate(-cropRect.left, -cropRect.top)
        val cx = imageRect.left + imageRect.width / 2f
        val cy = imageRect.top + imageRect.height / 2f
        // The rotation centre is the same in both rects because unturnedRect shares its centre
        // with imageRect, so it matches the on-screen rotation.
        canvas.translate(cx, cy)
        canvas.rotate(totalDeg)
        canvas.translate(-cx, -cy)
        val dst = RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom)
        canvas.drawBitmap(source, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return out
    }
    // Left and top are clamped inside the bitmap, and width and height are capped by what remains,
    // so rounding cannot push the subset past the edges.
    val l = ((cropRect.left - imageRect.left) * sx).toInt().coerceIn(0, source.width - 1)
    val t = ((cropRect.top - imageRect.top) * sx).toInt().coerceIn(0, source.height - 1)
    val w = (cropRect.width * sx).toInt().coerceIn(1, source.width - l)
    val h = (cropRect.height * sx).toInt().coerceIn(1, source.height - t)
    // If createBitmap throws, the source is returned instead of a crop.
    return runCatching { Bitmap.createBitmap(source, l, t, w, h) }.getOrNull() ?: source
}
