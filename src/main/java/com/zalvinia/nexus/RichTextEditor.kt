/*
 * Converts lists of RichContentBlock into JSON objects and plain text, and hosts a
 * RichTextEditText view inside Compose. The RichTextEditor composable builds the view in its
 * factory, routes the view's content-changed callback to RichTextEditorState.onChanged, and
 * attaches the view to that state. rememberRichTextEditorState keeps one state instance across
 * recompositions.
 */
package com.zalvinia.nexus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvinia.nexus.ui.theme.AppColors
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Unicode object replacement character. */
private const val OBJ_CHAR = "\uFFFC"

/**
 * Each block becomes an object with a "type" string and a nested "data" object. Optional fields
 * that are null are left out rather than written as JSON null, so an image with url "a" and no id,
 * width or height yields {"type":"image","data":{"url":"a"}}.
 */
fun List<RichContentBlock>.toJsonBlocks(): List<JsonObject> = map { block ->
    buildJsonObject {
        when (block) {
            is RichContentBlock.Text -> {
                put("type", "text")
                put("data", buildJsonObject { put("content", block.content) })
            }
            is RichContentBlock.Image -> {
                put("type", "image")
                put("data", buildJsonObject {
                    put("url", block.url)
                    block.id?.let { put("id", it) }
                    block.width?.let { put("width", it) }
                    block.height?.let { put("height", it) }
                })
            }
            is RichContentBlock.Video -> {
                put("type", "video")
                put("data", buildJsonObject {
                    put("url", block.url)
                    block.id?.let { put("id", it) }
                    block.thumbnailUrl?.let { put("thumbnailURL", it) }
                    block.filename?.let { put("filename", it) }
                    block.alphaLayout?.let { put("alpha_layout", it) }
                })
            }
            is RichContentBlock.Audio -> {
                put("type", "audio")
                put("data", buildJsonObject {
                    put("url", block.url)
                    block.id?.let { put("id", it) }
                    block.duration?.let { put("duration", it) }
                    block.filename?.let { put("filename", it) }
                    block.cover?.let { put("cover", it) }
                })
            }
        }
    }
}

/**
 * Only Text blocks count, joined with one space and trimmed at the ends. For example, Text "hi",
 * then an Image, then Text "there " gives "hi there"; an empty list gives "".
 */
fun List<RichContentBlock>.plainText(): String =
    filterIsInstance<RichContentBlock.Text>()
        .joinToString(" ") { it.content }
        .trim()

/**
 * remember has no keys, so the same state is returned until this call leaves the composition.
 */
@Composable
fun rememberRichTextEditorState(): RichTextEditorState = remember { RichTextEditorState() }

// ─────────────────────────────────────────────────────────────────────
// RichTextEditor — Compose wrapper around RichTextEditText
// ─────────────────────────────────────────────────────────────────────

@Composable
fun RichTextEditor(
    state: RichTextEditorState,
    placeholder: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle(),
    bottomReserve: Int = 48,
    hintColor: Color = AppColors.textTertiary,
) {
    // Placeholder, style, hint color, bottom reserve and the callbacks are applied in the factory.
    // The update block re-applies only the hint, so later changes to the other parameters do not
    // reach the view.
    AndroidView(
        factory = { ctx ->
            RichTextEditText(ctx).apply {
                hint = placeholder
                setTextStyle(style)
                setHintTextColor(hintColor.toArgb())
                setBottomReserve(bottomReserve)
                setOnContentChanged { state.onChanged(it) }
                state.attach(this)
            }
        },
        modifier = modifier,
        update = { view ->
            // Keep the hint in sync with the placeholder.
            if (view.hint != placeholder) view.hint = placeholder
        },
    )
}
