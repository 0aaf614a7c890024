/*
 * Draws a rich-content block inline in text as a rounded square thumbnail; audio and video blocks
 * also get a short label, and the thumbnail and label share a pill background. getSize widens the
 * line's font metrics so the thumbnail fits and reports the span's width. draw uses the same
 * centre line to paint the background, the center-cropped bitmap or a placeholder, dimming, a type
 * icon, the label and, while pending, a spinner. The bitmap and pending fields are set from
 * outside, and the span must be redrawn to show them. The paints and path in the companion are
 * shared by every span, so each use sets its own colour and stroke width first.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.text.style.ReplacementSpan

import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat

import com.zalvinia.nexus.ui.theme.AppColors

class MediaBlockSpan(
    var block: RichContentBlock,
    private val density: Float,
    private val context: Context,
) : ReplacementSpan() {
    /**
     * When null, draw fills the thumbnail with backgroundSecondary instead of an image.
     */
    var bitmap: Bitmap? = null
    var localUri: Uri? = null
    /** Shown as a dimmed thumbnail with a spinning ring. */
    var pending: Boolean = false
    var pendingKey: String? = null

    /**
     * At density 2 this is 56 px, which is also the height of the label pill.
     */
    private val thumbPx = dp(28f)   // square thumbnail size (= pill height)
    private val gapPx = dp(4f)      // outer gap on each side of the span

    private fun dp(v: Float) = v * density

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AppColors.textSecondary.toArgb()
        textSize = dp(11f)
        typeface = Typeface.DEFAULT
    }

    private val musicDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, AppIcons.musicNoteSAlt)
    }

    private val playDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, AppIcons.playFill)
    }

    private val penDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, AppIcons.pen)
    }

    /**
     * Keeps the first max characters and adds an ellipsis, so "holiday_recording" becomes
     * "holiday_re…".
     */
    private fun truncate(name: String, max: Int = 10): String =
        if (name.length > max) name.take(max) + "…" else name

    /**
     * Recomputed from the current block on each access, so reassigning block changes both the
     * label and the measured width; image blocks get null and therefore no pill.
     */
    private val labelText get(): String? = when (val b = block) {
        is RichContentBlock.Audio -> truncate(b.filename ?: "Audio")
        is RichContentBlock.Video -> "Video"
        else -> null
    }

    /** Width of the thumbnail plus the label, if any; outer gap added separately in getSize/draw. */
    private fun contentWidthPx(): Float {
        val lbl = labelText ?: return thumbPx
        val labelWidth = labelPaint.measureText(lbl)
        // Thumbnail, a 4dp gap, the text and 6dp of right padding; at density 2 with 40 px of text
        // that is 56 + 8 + 40 + 12 = 116 px.
        return thumbPx + dp(4f) + labelWidth + dp(6f)
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        // fm is null when the caller only needs the width.
        if (fm != null) {
            val parent = paint.fontMetricsInt
            val centerY = (parent.ascent + parent.descent) / 2
            val half = (thumbPx / 2f).toInt()
            val pad = dp(2f).toInt()
            // Centres a box of thumbnail height plus 2dp on each side on the parent's text centre;
            // at density 1 with ascent -30 and descent 8, centerY is -11, so ascent becomes -27
            // and descent 5.
            fm.ascent = centerY - half - pad
            fm.top = fm.ascent
            fm.descent = centerY + half + pad
            fm.bottom = fm.descent
        }
        // The gap is counted on both sides even though draw only offsets by the left one, which
        // leaves space after the content.
        return (contentWidthPx() + gapPx * 2).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val parent = paint.fontMetricsInt
        // y is the baseline, so this gives the same centre line that getSize used for the metrics.
        val centerY = y + (parent.ascent + parent.descent) / 2f
        val drawTop = centerY - thumbPx / 2f
        val drawLeft = x + gapPx
        val cornerRadius = dp(8f)
        val lbl = labelText
        val contentWidth = contentWidthPx()

        // Unified pill background when there's a text label
        if (lbl != null) {
            val bgRect = RectF(drawLeft, drawTop, drawLeft + contentWidth, drawTop + thumbPx)
            fillPaint.color = AppColors.backgroundBase.toArgb()
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, fillPaint)

            strokePaint.color = AppColors.strokeWeak.toArgb()
            strokePaint.strokeWidth = dp(0.5f)
            canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, strokePaint)
        }

        // Thumbnail on the left
        val thumbRect = RectF(drawLeft, drawTop, drawLeft + thumbPx, drawTop + thumbPx)

        // Clip to rounded rect
        val saveCount = canvas.save()
        // The path is shared through the companion, so it must be reset before reuse.
        clipPath.reset()
        clipPath.addRoundRect(thumbRect, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.clipPath(clipPath)

        val bmp = bitmap
        if (bmp != null) {
            // Taking the larger scale fills the square and crops the overflow; a 100×50 bitmap in
            // a 56 px thumbnail scales by max(0.56, 1.12) = 1.12 to 112×56, and the clip trims the
            // sides.
            val scale = maxOf(thumbPx / bmp.width, thumbPx / bmp.height)
            val sw = bmp.width * scale
            val sh = bmp.height * scale
            val dst = RectF(
                thumbRect.centerX() - sw / 2f, thumbRect.centerY() - sh / 2f,
                thumbRect.centerX() + sw / 2f, thumbRect.centerY() + sh / 2f,
            )
            canvas.drawBitmap(bmp, null, dst, bitmapPaint)
        } else {
            fillPaint.color = AppColors.backgroundSecondary.toArgb()
            canvas.drawRect(thumbRect, fillPaint)
        }

        // Dim thumbnail when there's a text label
        if (lbl != null) {
            // About 40% black under the white icon; it is drawn inside the clip so it follows the
            // rounded corners.
            fillPaint.color = Color.argb(102, 0, 0, 0)
            canvas.drawRect(thumbRect, fillPaint)
        }

        // Restoring the canvas here keeps the border and icons from being clipped to the
        // thumbnail.
        canvas.restoreToCount(saveCount)

        // Thumbnail border (only when no text label)
        if (lbl == null) {
            strokePaint.color = AppColors.strokeSubtle.toArgb()
            strokePaint.strokeWidth = dp(0.5f)
            canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, strokePaint)
        }

        // Type icon on top of thumbnail: play for videos, note for audio, pen badge for images
        when (block) {
            is RichContentBlock.Video -> drawPlayTriangle(canvas, thumbRect)
            is RichContentBlock.Audio -> drawMusicIcon(canvas, thumbRect)
            is RichContentBlock.Image -> drawPenBadge(canvas, thumbRect)
            else -> {}
        }

        // Text label
        if (lbl != null) {
            // Subtracting the middle of ascent and descent puts the text's vertical centre on
            // centerY, so it lines up with the thumbnail.
            val labelBaseline = centerY - (labelPaint.descent() + labelPaint.ascent()) / 2f
            canvas.drawText(lbl, drawLeft + thumbPx + dp(4f), labelBaseline, labelPaint)
        }

        // Pending: dim thumbnail + spinning ring
        if (pending) {
            val dimSave = canvas.save()
            clipPath.reset()
            clipPath.addRoundRect(thumbRect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(clipPath)
            // This layer is added on top of the label dimming, so a labelled pending block ends up
            // darker than an unlabelled one.
            fillPaint.color = Color.argb(77, 0, 0, 0)  // ~30% dim
            canvas.drawRect(thumbRect, fillPaint)
            canvas.restoreToCount(dimSave)

            // 270° arc, full loop every 720 ms
            val t = (SystemClock.uptimeMillis() / 2 % 360).toFloat()
            val arcRadius = dp(7f)
            spinnerArc.set(
                thumbRect.centerX() - arcRadius, thumbRect.centerY() - arcRadius,
                thumbRect.centerX() + arcRadius, thumbRect.centerY() + arcRadius,
            )
            spinnerPaint.strokeWidth = dp(1.5f)
            // useCenter is false, so this draws an open ring segment rather than a wedge.
            canvas.drawArc(spinnerArc, t, 270f, false, spinnerPaint)
        }
    }

    private fun drawPlayTriangle(canvas: Canvas, thumb: RectF) {
        // If the icon resource fails to load, the icon is skipped and the rest of the span still
        // draws.
        val drawable = playDrawable ?: return
        val sizePx = dp(12f).toInt()
        val left = (thumb.centerX() - sizePx / 2f).toInt()
        val top = (thumb.centerY() - sizePx / 2f).toInt()
        drawable.setBounds(left, top, left + sizePx, top + sizePx)
        // SRC_IN keeps the drawable's alpha shape and replaces its colours with white.
        drawable.colorFilter = PorterDuffColorFilter(AppColors.white.toArgb(), PorterDuff.Mode.SRC_IN)
        drawable.draw(canvas)
    }

    private fun drawMusicIcon(canvas: Canvas, thumb: RectF) {
        val drawable = musicDrawable ?: return
        val sizePx = dp(16f).toInt()
        val left = (thumb.centerX() - sizePx / 2f).toInt()
        val top = (thumb.centerY() - sizePx / 2f).toInt()
        drawable.setBounds(left, top, left + sizePx, top + sizePx)
        drawable.colorFilter = PorterDuffColorFilter(AppColors.white.toArgb(), PorterDuff.Mode.SRC_IN)
        drawable.draw(canvas)
    }

    private fun drawPenBadge(canvas: Canvas, thumb: RectF) {
        val drawable = penDrawable ?: return
        val sizePx = dp(12f).toInt()
        val inset = dp(1f)
        // Puts the badge in the bottom-right corner, 1dp in from each edge, rather than centred
        // like the other icons.
        val left = (thumb.right - sizePx - inset).toInt()
        val top = (thumb.bottom - sizePx - inset).toInt()
        drawable.setBounds(left, top, left + sizePx, top + sizePx)
        drawable.colorFilter = PorterDuffColorFilter(AppColors.white.toArgb(), PorterDuff.Mode.SRC_IN)
        drawable.draw(canvas)
    }

    /**
     * These objects are shared by all instances, so draw sets colour and stroke width before each
     * use because another span may have changed them.
     */
    companion object {
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 1f
        }
        private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private val clipPath = Path()
        private val spinnerArc = RectF()
        private val spinnerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = Color.argb(230, 255, 255, 255)
        }
    }
}
