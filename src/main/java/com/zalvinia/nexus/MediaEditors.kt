/*
 * A full-screen Compose editor for one image or a swipeable list of images. It loads each image
 * into a working bitmap held in `edited`. The user can crop, mirror, cut out, erase or delete, and
 * can copy the generation prompt. The result is uploaded as a new asset and handed back as a
 * copied `RichContentBlock.Image`. Moving to another page first stashes `edited` and `hasChanges`
 * in per-page lists, and a `LaunchedEffect` keyed on the page index then restores the cached
 * bitmap or loads a fresh one. Helper functions downsample on load, encode to PNG or JPEG, upload
 * through `AppRuntimeGraph.uploadAssetUseCase()`, and paint a checkerboard behind the fitted
 * image.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.localization.AppStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import kotlin.math.min

/**
 * The crop and erase editors are composed after the main `Box`, so they draw over it.
 * `BackHandler` and the busy flags keep only one action running at a time: while `isLoading` or
 * `isSaving` is true, the tools, the close button and paging are all disabled.
 */
@Composable
fun ImageMediaEditorOverlay(
    image: RichContentBlock.Image,
    onSave: (RichContentBlock.Image) -> Unit,
    onClose: () -> Unit,
    // Optional list mode: pass the full set of editable images + current index to enable swipe paging
    // and the Choose button. When blocks is null/empty, operates in single mode.
    blocks: List<RichContentBlock.Image>? = null,
    index: Int = 0,
    onChoose: ((RichContentBlock.Image) -> Unit)? = null,
    onDelete: ((RichContentBlock.Image) -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // `allBlocks` is never empty, so `lastIndex` and `allBlocks[currentIndex]` stay valid. Passing
    // a one-element `blocks` list still counts as list mode, which shows the Choose button
    // labelled as Save.
    val allBlocks = if (blocks != null && blocks.isNotEmpty()) blocks else listOf(image)
    val isListMode = blocks != null && blocks.isNotEmpty()

    var showDeleteConfirm by remember { mutableStateOf(false) }
    // The index is clamped so an out-of-range caller value cannot crash; for example, index 5 with
    // 3 blocks becomes 2.
    var currentIndex by remember { mutableStateOf(index.coerceIn(0, allBlocks.lastIndex)) }
    // `edited` is the bitmap on display and the input to every tool. It is null while a page loads
    // or after a load fails, and in that state the tools stay disabled.
    var edited by remember { mutableStateOf<Bitmap?>(null) }
    // `hasChanges` decides whether save or choose uploads anything. Only mirror, a successful
    // cutout, crop and erase set it.
    var hasChanges by remember { mutableStateOf(false) }
    // `isLoading` covers the cutout round trip and `isSaving` covers the upload. Either one blocks
    // paging, so a finishing coroutine cannot write its bitmap onto a different page.
    var isLoading by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var cropping by remember { mutableStateOf(false) }
    var erasing by remember { mutableStateOf(false) }

    // Per-page working bitmaps and change flags, so swiping back to a page keeps its unsaved edits.
    // The first visit loads from the asset URL, later visits reuse the cached bitmap + change flag.
    val pageBitmaps = remember { mutableStateListOf<Bitmap?>().apply { repeat(allBlocks.size) { add(null) } } }
    val pageHasChanges = remember { mutableStateListOf<Boolean>().apply { repeat(allBlocks.size) { add(false) } } }

    // This effect runs on first composition and on every page change. Setting `edited` to null
    // before the IO load keeps the previous page's image from showing under the new counter. A
    // failed load leaves it null. The change flag is restored from the cache, and a page not yet
    // visited gets false.
    LaunchedEffect(currentIndex) {
        val cached = pageBitmaps.getOrNull(currentIndex)
        if (cached != null) {
            edited = cached
        } else {
            edited = null
            edited = withContext(Dispatchers.IO) { loadEditorBitmap(context, allBlocks[currentIndex].url) }
        }
        hasChanges = pageHasChanges.getOrNull(currentIndex) ?: false
    }

    // Back closes the innermost layer first: the crop editor, then the erase editor, then the
    // overlay itself.
    BackHandler {
        if (cropping) {
            cropping = false
        } else if (erasing) {
            erasing = false
        } else {
            onClose()
        }
    }

    // With no bitmap or no changes, the overlay closes without uploading. Otherwise it closes
    // after the upload whether or not that worked, and calls `onSave` only when a new block came
    // back. This path edits the `image` parameter, not `allBlocks[currentIndex]`.
    fun doSave() {
        val bmp = edited ?: run { onClose(); return }
        if (!hasChanges) {
            onClose()
            return
        }
        isSaving = true
        scope.launch {
            val result = uploadEdited(bmp, image)
            isSaving = false
            if (result != null) onSave(result)
            onClose()
        }
    }

    // An unchanged page is chosen right away. A changed page is uploaded first, and if the upload
    // fails the unedited block is passed to `onChoose` instead.
    fun doChoose() {
        val current = allBlocks[currentIndex]
        val bmp = edited
        if (hasChanges && bmp != null) {
            isSaving = true
            scope.launch {
                val saved = uploadEdited(bmp, current)
                isSaving = false
                onChoose?.invoke(saved ?: current)
                onClose()
            }
        } else {
            onChoose?.invoke(current)
            onClose()
        }
    }

    // Store current page before switching
    fun goToPage(target: Int) {
        // The switch is ignored in single mode, for the same or an out-of-range page, and while a
        // cutout or save is running.
        if (!isListMode || target == currentIndex || target < 0 || target >= allBlocks.size || isLoading || isSaving) return
        pageBitmaps[currentIndex] = edited
        pageHasChanges[currentIndex] = hasChanges
        currentIndex = target
    }

    // `preScale(-1, 1)` flips the image left to right. `createBitmap` returns a new bitmap of the
    // same size, so earlier cached bitmaps are left untouched.
    fun doMirror() {
        val bmp = edited ?: return
        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        edited = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        hasChanges = true
    }

    // The bitmap is always sent as PNG, and the upload carries a third text part set to "true".
    // When the result has a reference asset URL, that image is loaded and replaces `edited`. A
    // failed call, a missing URL or a failed download stops the spinner and leaves the bitmap
    // unchanged.
    fun doCutout() {
        val bmp = edited ?: return
        isLoading = true
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // `runCatching` turns any exception from encoding or uploading into null, so the
                // code below sees it as a missing URL.
                runCatching {
                    val bytes = encodeBitmap(bmp, true)
                    val filePart = MultipartBody.Part.createFormData(
                        "file",
                        "upload",
                        bytes.toRequestBody("image/png".toMediaTypeOrNull())
                    )
                    val kindBody = "photo".toRequestBody("text/plain".toMediaTypeOrNull())
                    AppRuntimeGraph.uploadAssetUseCase().invoke(filePart, kindBody, "true".toRequestBody("text/plain".toMediaTypeOrNull()))
                }.getOrNull()
            }
            val referenceUrl = if (result is AppResult.Success) result.value?.photoMeta?.referenceAssetUrl else null
            if (referenceUrl == null) {
                isLoading = false
                return@launch
            }
            val background = withContext(Dispatchers.IO) { loadEditorBitmap(context, referenceUrl) }
            if (background != null) {
                edited = background
                hasChanges = true
            }
            isLoading = false
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPaddingCompat().navigationBarsPadding()) {
            // Top bar: close button, page counter and action button
            Box(
                modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The close button is disabled while busy, so the overlay cannot close during an
                // upload whose callbacks would run later.
                Box(
                    modifier = Modifier.size(32.dp).clip(CircleShape).clickable(enabled = !isSaving && !isLoading, onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    CatnipIcon(type = TabIconType.XMark, modifier = Modifier.size(24.dp), tint = Color.White)
                }
                if (isListMode) {
                    // With one block the counter is hidden and the button reads Save with no tick
                    // icon, but pressing it still runs `doChoose`.
                    val isSingle = allBlocks.size == 1
                    if (!isSingle) {
                        Text(
                            text = "${currentIndex + 1} of ${allBlocks.size}",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                    AppButton(
                        { doChoose() },
                        Modifier.align(Alignment.CenterEnd),
                        if (isSingle) AppStrings.Common.save.get(context) else AppStrings.Game.chooseIt.get(context),
                        AppButtonShape.Capsule,
                        AppButtonVariant.Primary,
                        AppButtonSize.S,
                        !isLoading,
                        isSaving,
                        if (isSingle) null else R.drawable.ic_tick
                    )
                } else {
                    AppButton(
                        { doSave() },
                        Modifier.align(Alignment.CenterEnd),
                        AppStrings.Common.save.get(context),
                        AppButtonShape.Capsule,
                        AppButtonVariant.Primary,
                        AppButtonSize.S,
                        hasChanges && !isLoading,
                        isSaving
                    )
                }
            }

            // Content area: swipe between pages in list mode
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(start = 30.dp, top = 12.dp, end = 30.dp, bottom = 24.dp)
                    .pointerInput(isListMode) {
                        // In single mode no drag detector is installed. Keying on `isListMode`
                        // restarts this block if the mode changes.
                        if (!isListMode) return@pointerInput
                        // The drag distance adds up from the start of each drag and is checked
                        // only when the drag ends. For example, with a 40dp threshold, a 60dp drag
                        // to the left goes to the next page and a 30dp drag does nothing.
                        var totalX = 0f
                        val threshold = 40.dp.toPx()
                        detectHorizontalDragGestures(
                            onDragStart = { totalX = 0f },
                            onDragEnd = {
                                when {
                                    totalX <= -threshold -> goToPage(currentIndex + 1)
                                    totalX >= threshold -> goToPage(currentIndex - 1)
                                }
                            },
                            onHorizontalDrag = { change, dragAmount ->
                                change.consume()
                                totalX += dragAmount
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                val bmp = edited
                if (bmp != null) {
                    // The `ImageBitmap` wrapper is rebuilt only when `edited` points to a new
                    // bitmap object.
                    val imageBitmap = remember(bmp) { bmp.asImageBitmap() }
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .drawBehind { drawCheckerboardBackdrop(bmp, this) },
                        contentScale = ContentScale.Fit
                    )
                }
                if (isLoading || isSaving) {
                    // The spinner box takes the bitmap's aspect ratio so it covers the image drawn
                    // by `ContentScale.Fit`. It falls back to square when there is no bitmap or
                    // the height is zero.
                    val aspect = edited?.let { if (it.height > 0) it.width.toFloat() / it.height else null } ?: 1f
                    Box(
                        modifier = Modifier.aspectRatio(aspect).background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        RotatingGradientLoading(Modifier.fillMaxSize())
                    }
                }
            }

            // Tool bar at bottom
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp).padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally)
            ) {
                val toolsEnabled = !isLoading && !isSaving && edited != null
                if (isListMode) {
                    val current = allBlocks[currentIndex]
                    // The prompt button shows only in list mode, when the current block has prompt
                    // text or reference assets. It stays enabled even while the editor is busy.
                    val payload = GenerationPromptPayload(current.generationPrompt?.trim() ?: "", current.referenceAssets)
                    if (!payload.isEmpty) {
                        EditorToolButton(TabIconType.DocOnDoc, AppStrings.Game.prompt.get(context), true) {
                            GenerationPromptClipboard.write(context, payload)
                            Toast.makeText(context, AppStrings.Game.promptCopied.get(context), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                EditorToolButton(TabIconType.Crop, AppStrings.Game.crop.get(context), toolsEnabled) { cropping = true }
                EditorToolButton(TabIconType.Mirror, AppStrings.Game.mirror.get(context), toolsEnabled) { doMirror() }
                EditorToolButton(TabIconType.Cutout, AppStrings.Game.cutout.get(context), toolsEnabled) { doCutout() }
                EditorToolButton(TabIconType.Erase, AppStrings.Game.erase.get(context), toolsEnabled) { erasing = true }
                // Delete only opens a confirmation; the block is removed in the dialog's confirm
                // callback further below.
                if (onDelete != null) {
                    EditorToolButton(TabIconType.Delete2, AppStrings.Common.delete.get(context), toolsEnabled) {
                        showDeleteConfirm = true
                    }
                }
            }
        }
    }

    if (cropping) {
        // The sub-editor is composed only while a bitmap exists. The second value from the crop
        // callback is ignored.
        val bmp = edited
        if (bmp != null) {
            ImageCropEditorOverlay(
                bmp,
                { cropped, _ ->
                    edited = cropped
                    hasChanges = true
                    cropping = false
                },
                { cropping = false }
            )
        }
    }

    if (erasing) {
        val bmp = edited
        if (bmp != null) {
            // Finishing an erase replaces the working bitmap and marks the page as changed, just
            // as crop does.
            ImageEraseEditorOverlay(
                bmp,
                { erased ->
                    edited = erased
                    hasChanges = true
                    erasing = false
                },
                { erasing = false }
            )
        }
    }

    if (showDeleteConfirm && onDelete != null) {
        // Confirming passes the block of the page currently shown to `onDelete`, then closes the
        // whole overlay.
        CatnipConfirmDialog(
            AppStrings.Game.deleteAssetTitle.get(context),
            AppStrings.Game.deleteAssetMessage.get(context),
            AppStrings.Common.delete.get(context),
            {
                showDeleteConfirm = false
                onDelete(allBlocks[currentIndex])
                onClose()
            },
            { showDeleteConfirm = false }
        )
    }
}

// Draws the checkerboard only behind the fitted image bounds of the ContentScale.Fit draw area.
private fun drawCheckerboardBackdrop(bitmap: Bitmap, drawScope: DrawScope) {
    // The function recomputes the Fit rectangle by hand and clips to it, so the checkerboard sits
    // only behind the picture, not the letterbox. For example, a 1000x500 bitmap in a 400x400 area
    // gives scale min(0.4, 0.8) = 0.4, a 400x200 image, left 0 and top 100.
    val bitmapWidth = bitmap.width.toFloat()
    val bitmapHeight = bitmap.height.toFloat()
    if (bitmapWidth <= 0f || bitmapHeight <= 0f) return
    val scale = min(drawScope.size.width / bitmapWidth, drawScope.size.height / bitmapHeight)
    val width = bitmapWidth * scale
    val height = bitmapHeight * scale
    val left = (drawScope.size.width - width) / 2f
    val top = (drawScope.size.height - height) / 2f
    drawScope.clipRect(left, top, left + width, top + height) {
        drawCheckerboard(8.dp.toPx(), Color(0xFF383838), Color(0xFF474747))
    }
}

@Composable
fun EditorToolButton(icon: TabIconType, label: String, enabled: Boolean, onClick: () -> Unit) {
    // `indication = null` removes the press ripple. The whole column of icon plus label is the
    // click target.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick)
    ) {
        Box(
            modifier = Modifier.size(52.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            CatnipIcon(type = icon, modifier = Modifier.size(20.dp), tint = Color.White)
        }
        Text(
            text = label,
            color = Color.White.copy(alpha = 0.6f),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * A bitmap with alpha is uploaded as PNG and one without as JPEG, so transparency survives. Any
 * exception becomes a `Failure`. On success the block is copied with the new asset URL and id; a
 * failure or a null asset gives null.
 */
private suspend fun uploadEdited(bmp: Bitmap, current: RichContentBlock.Image): RichContentBlock.Image? {
    val hasAlpha = bmp.hasAlpha()
    val result = withContext(Dispatchers.IO) {
        try {
            val bytes = encodeBitmap(bmp, hasAlpha)
            val mimeType = if (hasAlpha) "image/png" else "image/jpeg"
            val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData("file", "upload", requestBody)
            val kindBody = "photo".toRequestBody("text/plain".toMediaTypeOrNull())
            AppRuntimeGraph.uploadAssetUseCase().invoke(filePart, kindBody, null)
        } catch (e: Throwable) {
            AppResult.Failure(AppError(e.message ?: "save error", e))
        }
    }
    return when (result) {
        is AppResult.Success -> {
            val asset = result.value
            if (asset != null) {
                current.copy(url = asset.assetUrl, id = asset.assetId)
            } else null
        }
        else -> null
    }
}

/**
 * `content:` and `file:` URLs are read through the `ContentResolver`, and all others through
 * `URLConnection` with 8s connect and 12s read timeouts. A null stream or any exception returns
 * null.
 */
fun loadEditorBitmap(context: Context, url: String, maxEdge: Int = 4096): Bitmap? {
    return try {
        val bytes = if (url.startsWith("content:") || url.startsWith("file:")) {
            context.contentResolver.openInputStream(Uri.parse(url))?.use { it.readBytes() }
        } else {
            val connection = URL(url).openConnection()
            connection.connectTimeout = 8000
            connection.readTimeout = 12000
            connection.getInputStream().use { it.readBytes() }
        } ?: return null
        // The first decode reads only the dimensions, so the full image is never decoded at its
        // original size.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        var inSampleSize = 1
        var w = options.outWidth
        var h = options.outHeight
        // Halving until both edges fit within `maxEdge` keeps `inSampleSize` a power of two. For
        // example, 10000x3000 with a limit of 4096 becomes 5000x1500 and then 2500x750, giving a
        // sample size of 4. If the bounds could not be read, the widths are negative, the loop is
        // skipped, and the final decode returns null.
        while (w > maxEdge || h > maxEdge) {
            w /= 2
            h /= 2
            inSampleSize *= 2
        }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { this.inSampleSize = inSampleSize })
    } catch (_: Throwable) {
        null
    }
}

@Throws(IOException::class)
fun readUrlBytes(context: Context, url: String): ByteArray {
    return if (url.startsWith("content:") || url.startsWith("file:")) {
        context.contentResolver.openInputStream(Uri.parse(url))?.use { it.readBytes() }
            ?: throw IllegalStateException("cannot open $url")
    } else {
        val connection = URL(url).openConnection()
        connection.connectTimeout = 8000
        connection.readTimeout = 30000
        connection.getInputStream().use { it.readBytes() }
    }
}

/**
 * Android ignores the quality value for PNG, so that output is lossless, while JPEG is written at
 * quality 90. The whole image is encoded in memory.
 */
fun encodeBitmap(bmp: Bitmap, png: Boolean): ByteArray {
    val out = ByteArrayOutputStream()
    if (png) bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
    else bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
    return out.toByteArray()
}
