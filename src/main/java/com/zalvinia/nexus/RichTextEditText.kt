package com.zalvinia.nexus

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isSpecified
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.toBitmap

/** Unicode object replacement character that stands for one media block in the text. */
private const val BLOCK_CHAR = "\uFFFC"

/**
 * Plain text with media blocks drawn inline as [MediaBlockSpan]s; each block takes one object
 * replacement character in the text.
 */
class RichTextEditText(context: Context) : AppCompatEditText(context) {
    private var onContentChanged: ((List<RichContentBlock>) -> Unit)? = null
    private val density = context.resources.displayMetrics.density

    /** Called when a media thumbnail in the text is tapped. */
    var onBlockClick: ((RichContentBlock) -> Unit)? = null

    init {
        background = null
        gravity = Gravity.TOP or Gravity.START
        setPadding(0, 0, 0, 0)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                onContentChanged?.invoke(blocks())
            }
        })
    }

    fun setTextStyle(style: TextStyle) {
        if (style.fontSize.isSpecified) setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
        if (style.color.isSpecified) setTextColor(style.color.toArgb())
    }

    /** Extra room below the text, in dp, for controls drawn over the editor. */
    fun setBottomReserve(reserve: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, (reserve * density).toInt())
    }

    fun setOnContentChanged(listener: (List<RichContentBlock>) -> Unit) {
        onContentChanged = listener
    }

    /** Current content in text order; text runs between blocks become text blocks. */
    fun blocks(): List<RichContentBlock> {
        val text = text ?: return emptyList()
        val spans = text.getSpans(0, text.length, MediaBlockSpan::class.java)
            .filter { !it.pending }
            .sortedBy { text.getSpanStart(it) }
        val out = mutableListOf<RichContentBlock>()
        var pos = 0
        for (span in spans) {
            val start = text.getSpanStart(span)
            if (start > pos) out += RichContentBlock.Text(text.substring(pos, start).replace(BLOCK_CHAR, ""))
            out += span.block
            pos = text.getSpanEnd(span)
        }
        if (pos < text.length) out += RichContentBlock.Text(text.substring(pos).replace(BLOCK_CHAR, ""))
        return out.filter { it !is RichContentBlock.Text || it.content.isNotEmpty() }
    }

    /** Replaces the whole content with [blocks]. */
    fun setBlocks(blocks: List<RichContentBlock>) {
        setText("")
        blocks.forEach { insertBlock(it) }
    }

    /** Inserts [block] at the cursor: text as typed, media as a thumbnail span. */
    fun insertBlock(block: RichContentBlock, pendingKey: String? = null) {
        val editable = text ?: return
        val at = selectionEnd.coerceAtLeast(0).coerceAtMost(editable.length)
        if (block is RichContentBlock.Text) {
            editable.insert(at, block.content)
            return
        }
        val span = MediaBlockSpan(block, density, context)
        span.pendingKey = pendingKey
        span.pending = pendingKey != null
        val piece = SpannableStringBuilder(BLOCK_CHAR)
        piece.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editable.insert(at, piece)
        loadThumbnail(span)
    }

    /** Replaces the span of [old] with [new] in place. */
    fun replaceBlock(old: RichContentBlock, new: RichContentBlock) {
        val editable = text ?: return
        editable.getSpans(0, editable.length, MediaBlockSpan::class.java)
            .firstOrNull { it.block == old }
            ?.let { span ->
                span.block = new
                loadThumbnail(span)
                onContentChanged?.invoke(blocks())
            }
    }

    /** Settles the pending placeholder for [uri]: replaced by [block], or removed when null. */
    fun settlePending(uri: Uri, block: RichContentBlock?): Boolean {
        val editable = text ?: return false
        val span = editable.getSpans(0, editable.length, MediaBlockSpan::class.java)
            .firstOrNull { it.pendingKey == uri.toString() } ?: return false
        if (block == null) {
            editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span))
        } else {
            span.block = block
            span.pending = false
            span.pendingKey = null
            loadThumbnail(span)
            onContentChanged?.invoke(blocks())
        }
        return true
    }

    /** Pasting a copied generation prompt inserts its text and then its reference pictures. */
    override fun onTextContextMenuItem(id: Int): Boolean {
        val payload = if (id == android.R.id.paste) GenerationPromptClipboard.read(context) else null
        if (payload == null) return super.onTextContextMenuItem(id)
        insertBlock(RichContentBlock.Text(payload.prompt))
        payload.referenceAssets.forEach { insertBlock(RichContentBlock.Image(url = it.assetUrl, id = it.assetId)) }
        return true
    }

    fun hideKeyboard() {
        clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val editable = text
            val offset = getOffsetForPosition(event.x, event.y)
            val span = editable?.getSpans(offset, offset, MediaBlockSpan::class.java)?.firstOrNull()
            if (span != null && !span.pending) {
                onBlockClick?.invoke(span.block)
            }
        }
        return super.onTouchEvent(event)
    }

    private fun loadThumbnail(span: MediaBlockSpan) {
        val url = when (val b = span.block) {
            is RichContentBlock.Image -> b.url
            is RichContentBlock.Video -> b.thumbnailUrl ?: return
            is RichContentBlock.Audio -> b.cover ?: return
            is RichContentBlock.Text -> return
        }
        val request = ImageRequest.Builder(context)
            .data(url)
            .target(onSuccess = { image ->
                span.bitmap = image.toBitmap()
                invalidate()
            })
            .build()
        SingletonImageLoader.get(context).enqueue(request)
    }
}
