/*
 * A full-screen editor that erases parts of a bitmap to transparency, either by tapping to
 * flood-erase a colour region or by dragging a lasso whose enclosed area is cleared. The
 * composable keeps an ARGB working copy of the source, undo and redo stacks of earlier working
 * bitmaps, and the rectangle where the image is drawn; touch points are mapped into bitmap pixels
 * through that rectangle. Each edit draws into a fresh copy and then swaps it in, so bitmaps held
 * on the stacks are never modified afterwards. Flood erase runs floodFillErase on a background
 * dispatcher, and Done hands the current working bitmap to onComplete.
 */
package com.zalvinia.nexus

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.localization.AppStrings
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ImageEraseEditorOverlay(
    source: android.graphics.Bitmap,
    onComplete: (android.graphics.Bitmap) -> Unit,
    onCancel: () -> Unit
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Copying to mutable ARGB_8888 guarantees an alpha channel for the erased pixels and keeps
    // every edit off the caller's source bitmap.
    var working by remember { mutableStateOf(source.copy(android.graphics.Bitmap.Config.ARGB_8888, true)) }
    // Both stacks hold whole earlier bitmaps, newest last; being snapshot state lists, they make
    // the toolbar's alpha and enabled flags recompose when they change.
    val undoStack = remember { androidx.compose.runtime.mutableStateListOf<android.graphics.Bitmap>() }
    val redoStack = remember { androidx.compose.runtime.mutableStateListOf<android.graphics.Bitmap>() }
    var displaySize by remember { mutableStateOf(Size.Zero) }
    var livePoints by remember { mutableStateOf<List<Offset>>(emptyList()) }
    var processing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    BackHandler { onCancel() }

    // Recomputed whenever the container is measured or the working bitmap is replaced; toImage,
    // the checkerboard clip and the Image placement all depend on this one rectangle.
    val displayRect = remember(displaySize, working) {
        cropAspectFit(working.width, working.height, displaySize)
    }

    // Must run before working is replaced so the prior state is kept; a new edit clears redo, and
    // the 21st entry evicts the oldest, keeping the stack at 20.
    fun pushUndo() {
        undoStack.add(working)
        redoStack.clear()
        if (undoStack.size > 20) undoStack.removeAt(0)
    }

    // map display point -> image px
    fun toImage(p: Offset): Offset {
        // An empty rectangle would divide by zero. The mapping is linear: with left 16, width 500
        // and a 1000 px wide bitmap, display x 266 gives (266 - 16) * 1000 / 500 = 500; points
        // outside the rectangle map to negative or oversized pixels.
        if (displayRect.width <= 0f) return Offset.Zero
        val ix = (p.x - displayRect.left) * working.width / displayRect.width
        val iy = (p.y - displayRect.top) * working.height / displayRect.height
        return Offset(ix, iy)
    }

    // rasterize a lasso polygon (display coords) -> TRANSPARENT
    fun commitLasso(points: List<Offset>) {
        // Fewer than three points cannot enclose an area, but the preview is still cleared.
        if (points.size < 3 || displayRect.width <= 0f) { livePoints = emptyList(); return }
        pushUndo()
        // Drawing into a copy leaves the bitmap just pushed onto the undo stack intact.
        val out = working.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
        val path = android.graphics.Path()
        points.forEachIndexed { i, p ->
            val ip = toImage(p)
            if (i == 0) path.moveTo(ip.x, ip.y) else path.lineTo(ip.x, ip.y)
        }
        // Closing joins the last drag point back to the first, so the user need not end where they
        // started.
        path.close()
        val canvas = android.graphics.Canvas(out)
        // The default fill style together with CLEAR sets every pixel inside the polygon to
        // transparent, with anti-aliased edges.
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
        }
        canvas.drawPath(path, paint)
        working = out
        livePoints = emptyList()
    }

    // flood-erase at tap point -> TRANSPARENT
    fun floodAt(offset: Offset) {
        val ip = toImage(offset)
        // Truncation toward zero; taps in the letterbox around the image fall outside the bitmap
        // and are ignored by the bounds check.
        val px = ip.x.toInt(); val py = ip.y.toInt()
        if (px < 0 || py < 0 || px >= working.width || py >= working.height) return
        processing = true
        scope.launch {
            // Captured so the result can be checked by identity against the bitmap that is current
            // when the fill finishes.
            val base = working
            val result = withContext(Dispatchers.IO) {
                val b = base.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
                // Tolerance 50 is a Euclidean RGB distance from the tapped colour.
                floodFillErase(b, px, py, 50.0)
                b
            }
            // Cleared before the staleness check so the spinner also disappears when the result is
            // discarded.
            processing = false
            // A result computed from a bitmap that was replaced meanwhile is dropped.
            if (working !== base) return@launch
            pushUndo()
            working = result
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Column(Modifier.fillMaxSize()) {
            // Toolbar: Cancel · Undo · Redo · Done
            Box(
                Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = AppStrings.Common.cancel.get(context),
                    modifier = Modifier.align(Alignment.CenterStart).clip(RoundedCornerShape(8.dp)).clickable { onCancel() }.padding(4.dp),
                    color = Color.White, style = MaterialTheme.typography.bodyLarge
                )
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(32.dp).alpha(if (undoStack.isNotEmpty()) 1f else 0.3f).clip(CircleShape).clickable(enabled = undoStack.isNotEmpty()) {
                            // Undo moves the current bitmap onto redo and restores the newest undo
                            // entry.
                            redoStack.add(working); working = undoStack.removeAt(undoStack.lastIndex)
                        }, contentAlignment = Alignment.Center
                    ) { CatnipIcon(TabIconType.Undo, Modifier.size(22.dp), false, Color.White) }
                    Box(
                        Modifier.size(32.dp).alpha(if (redoStack.isNotEmpty()) 1f else 0.3f).clip(CircleShape).clickable(enabled = redoStack.isNotEmpty()) {
                            // Redo pushes directly instead of calling pushUndo, so the remaining
                            // redo entries are kept.
                            undoStack.add(working); working = redoStack.removeAt(redoStack.lastIndex)
                        }, contentAlignment = Alignment.Center
                    ) { CatnipIcon(TabIconType.Redo, Modifier.size(22.dp), false, Color.White) }
                }
                // The working bitmap itself is passed, not a copy.
                Box(
                    Modifier.align(Alignment.CenterEnd).height(36.dp).clip(RoundedCornerShape(18.dp)).background(AppColors.brandPrimary)
                        .clickable { onComplete(working) }.padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) { Text(AppStrings.Common.done.get(context), color = AppColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium) }
            }

            // The measured size feeds displaySize, which drives displayRect and so everything
            // drawn below.
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(16.dp)
                    .onSizeChanged { displaySize = Size(it.width.toFloat(), it.height.toFloat()) },
                contentAlignment = Alignment.TopStart
            ) {
                // Nothing is drawn or hit-tested until the box has been measured to a usable
                // rectangle.
                if (displayRect.width > 1f) {
                    // Keyed on working so the ImageBitmap wrapper is rebuilt only when the bitmap
                    // is replaced.
                    val bmp = remember(working) { working.asImageBitmap() }
                    Canvas(Modifier.fillMaxSize()) {
                        val cell = 8.dp.toPx()
                        // Clipping limits the checkerboard to the image area, where it shows
                        // through the erased pixels.
                        clipRect(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom) {
                            drawCheckerboard(cell, Color(0xFF383838), Color(0xFF474747))
                        }
                    }
                    Image(
                        bitmap = bmp,
                        contentDescription = null,
                        modifier = Modifier.offset { IntOffset(displayRect.left.toInt(), displayRect.top.toInt()) }
                            .size(width = with(density){displayRect.width.toDp()}, height = with(density){displayRect.height.toDp()}),
                        contentScale = ContentScale.Fit
                    )

                    // gesture layer over the whole canvas area, also drawing the lasso preview
                    Canvas(
                        Modifier.fillMaxSize().pointerInput(displayRect) {
                            detectTapGestures { offset ->
                                floodAt(offset)
                            }
                        }.pointerInput(displayRect) {
                            // Points are kept in display coordinates; commitLasso converts them,
                            // and each copy into livePoints redraws the preview.
                            val path = mutableListOf<Offset>()
                            // Ending a drag commits the lasso; a cancelled drag discards it
                            // without touching the bitmap.
                            detectDragGestures(
                                onDragStart = { start -> path.clear(); path.add(start); livePoints = listOf(start) },
                                onDrag = { change, _ -> change.consume(); path.add(change.position); livePoints = path.toList() },
                                onDragEnd = { commitLasso(path.toList()) },
                                onDragCancel = { path.clear(); livePoints = emptyList() }
                            )
                        }
                    ) {
                        // live lasso preview
                        if (livePoints.size >= 2) {
                            // The preview stays open; the translucent fill still shades the region
                            // the lasso would enclose.
                            val p = androidx.compose.ui.graphics.Path().apply {
                                moveTo(livePoints[0].x, livePoints[0].y)
                                livePoints.drop(1).forEach { lineTo(it.x, it.y) }
                            }
                            drawPath(p, AppColors.brandPrimary.copy(alpha = 0.15f))
                            // A dashed 12/12 outline traces the drag path over the image.
                            drawPath(p, AppColors.brandPrimary, style = Stroke(width = 6.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 12f))))
                        }
                    }
                }
                // The overlay covers the canvas while a flood fill runs on the background
                // dispatcher.
                if (processing) {
                    RotatingGradientLoading(Modifier.fillMaxSize())
                }
            }
        }
    }
}

/** Flood fill over a mutable ARGB bitmap, writing TRANSPARENT. Uses an explicit stack instead of recursion. */
fun floodFillErase(bmp: android.graphics.Bitmap, sx: Int, sy: Int, tol: Double) {
    // Precondition: sx and sy lie inside the bitmap; floodAt checks this before calling.
    val w = bmp.width; val h = bmp.height
    val pixels = IntArray(w * h)
    // The work is done on one int array and written back once, avoiding per-pixel bitmap calls.
    bmp.getPixels(pixels, 0, w, 0, 0, w, h)
    val seed = pixels[sy * w + sx]
    // An already transparent seed has nothing to erase, so the bitmap is left unchanged.
    if (android.graphics.Color.alpha(seed) == 0) return
    val sr = android.graphics.Color.red(seed); val sg = android.graphics.Color.green(seed); val sb = android.graphics.Color.blue(seed)
    // Comparing squared distances avoids a square root: tol 50 gives 2500, so a difference of (30,
    // 30, 20) scores 2200 and is erased, while (30, 30, 30) scores 2700 and stops the fill.
    val tolSq = tol * tol
    // Pixels are marked when pushed, so each index enters the stack at most once and the loop ends
    // after at most w * h iterations.
    val visited = BooleanArray(w * h)
    val stack = ArrayDeque<Int>()
    stack.addLast(sy * w + sx); visited[sy * w + sx] = true
    while (stack.isNotEmpty()) {
        val idx = stack.removeLast()
        val c = pixels[idx]
        // Transparent pixels act as barriers and are neither erased nor expanded.
        if (android.graphics.Color.alpha(c) == 0) continue
        val dr = android.graphics.Color.red(c) - sr
        val dg = android.graphics.Color.green(c) - sg
        val db = android.graphics.Color.blue(c) - sb
        if ((dr * dr + dg * dg + db * db) > tolSq) continue
        pixels[idx] = android.graphics.Color.TRANSPARENT
        // The flat index is split back into coordinates: with w = 100, index 250 is x 50, y 2;
        // only the four edge neighbours are visited, so diagonal gaps block the fill.
        val x = idx % w; val y = idx / w
        if (x > 0 && !visited[idx - 1]) { visited[idx - 1] = true; stack.addLast(idx - 1) }
        if (x < w - 1 && !visited[idx + 1]) { visited[idx + 1] = true; stack.addLast(idx + 1) }
        if (y > 0 && !visited[idx - w]) { visited[idx - w] = true; stack.addLast(idx - w) }
        if (y < h - 1 && !visited[idx + w]) { visited[idx + w] = true; stack.addLast(idx + w) }
    }
    // The whole array is written back, including unchanged pixels.
    bmp.setPixels(pixels, 0, w, 0, 0, w, h)
}
