/*
 * Renders one still frame of the outro animation onto a fresh bitmap, off the main thread. Every
 * element reads its start time from a timeline built at offset zero, so t is measured from the end
 * of the clip. A shared ramp turns t into an opacity between 0 and 1. Layers are painted back to
 * front: background, card, clip, then the three text lines.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import com.zalvinia.nexus.core.video.OutroConfig
import com.zalvinia.nexus.core.video.OutroTimelinePlanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Draws the brand outro at [t] seconds after the clip ends, on the times of
 * [OutroTimelinePlanner]: the cream background fades in, the polaroid card enters, then the
 * header, the clip ([srcBitmap], cropped to fill the card), the [userTag] sticker and the call to
 * action. Each part fades in over 0.2 s from its start; a null [srcBitmap] leaves the card empty.
 */
suspend fun bakeOutroFrame(
    context: Context,
    srcBitmap: Bitmap?,
    width: Int,
    height: Int,
    userTag: String,
    t: Float,
    config: OutroConfig = OutroConfig(userHandle = userTag),
): Bitmap = withContext(Dispatchers.Default) {
    val timeline = OutroTimelinePlanner.build(0.0)
    // Opacity ramp over 0.2 s from start. With a start of 1.0, t = 1.1 gives 0.5 (alpha 127); any
    // t before 1.0 clamps to 0 and any t after 1.2 clamps to 1.
    fun phase(start: Double): Float = ((t - start) / 0.2).toFloat().coerceIn(0f, 1f)
    val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(out)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Cream background.
    paint.color = android.graphics.Color.parseColor(config.creamColor)
    // Alpha is set after the colour because setting a colour also replaces the paint's alpha.
    paint.alpha = (255 * phase(timeline.creamFadeStart)).toInt()
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

    // Polaroid card, rising from 8 % below its place while it fades in.
    val cardPhase = phase(timeline.phaseAStart)
    val cardW = width * 0.72f
    val cardH = cardW * 1.25f
    val left = (width - cardW) / 2f
    // On a 1080 x 1920 frame the card is 777.6 by 972 px, and its top moves from 576 px at phase 0
    // up to 422.4 px at phase 1.
    val top = height * 0.22f + (1f - cardPhase) * height * 0.08f
    val card = RectF(left, top, left + cardW, top + cardH)
    paint.shader = LinearGradient(
        card.left, card.top, card.right, card.bottom,
        android.graphics.Color.parseColor(config.polaroidStart),
        android.graphics.Color.parseColor(config.polaroidEnd),
        Shader.TileMode.CLAMP,
    )
    paint.alpha = (255 * cardPhase).toInt()
    canvas.drawRoundRect(card, 24f, 24f, paint)
    // Cleared so that the later bitmap draw with this paint does not carry the gradient.
    paint.shader = null

    // The clip inside the card.
    val inset = cardW * 0.06f
    // The photo window leaves the bottom fifth of the card free for the sticker text.
    val photo = RectF(card.left + inset, card.top + inset, card.right - inset, card.bottom - cardH * 0.2f)
    if (srcBitmap != null) {
        // Centre-crop: the larger ratio makes the source cover the window. For example, a 684 x
        // 731 window over a 1080 x 1920 clip gets scale 0.634, which takes a 1080 x 1154 source
        // region starting 383 px from the top.
        val scale = maxOf(photo.width() / srcBitmap.width, photo.height() / srcBitmap.height)
        val srcW = photo.width() / scale
        val srcH = photo.height() / scale
        val sx = (srcBitmap.width - srcW) / 2f
        val sy = (srcBitmap.height - srcH) / 2f
        paint.alpha = (255 * phase(timeline.clipStart)).toInt()
        canvas.drawBitmap(
            srcBitmap,
            android.graphics.Rect(sx.toInt(), sy.toInt(), (sx + srcW).toInt(), (sy + srcH).toInt()),
            photo,
            paint,
        )
    }

    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    // Header above the card.
    text.color = android.graphics.Color.parseColor(config.momentColor)
    text.textSize = width * 0.065f
    text.alpha = (255 * phase(timeline.headerStart)).toInt()
    canvas.drawText(config.momentText, width / 2f, card.top - height * 0.04f, text)

    // Handle sticker on the card's lower band.
    text.color = android.graphics.Color.BLACK
    text.textSize = width * 0.05f
    text.alpha = (255 * phase(timeline.stickerStart)).toInt()
    // The sticker draws config.userHandle, which equals userTag only when no other config is
    // passed.
    canvas.drawText(config.userHandle, width / 2f, card.bottom - cardH * 0.07f, text)

    // Call to action below the card.
    text.textSize = width * 0.055f
    // The call to action keeps the sticker's black colour and changes only size and opacity.
    text.alpha = (255 * phase(timeline.impactStart)).toInt()
    canvas.drawText(config.ctaText, width / 2f, card.bottom + height * 0.08f, text)
    out
}
