/*
 * Attaches a muted, looping MediaPlayer to a TextureView's surface when the surface becomes
 * available, and releases the player when the surface is destroyed. Preparation runs
 * asynchronously, and playback starts once the player is prepared.
 */
package com.zalvinia.nexus

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView

/**
 * Starts silent looping playback on the texture and marks [ready] once
 * [MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START] fires.
 */
class TemplateCoverVideoListener internal constructor(
    private val ctx: Context,
    private val videoUrl: String,
    private val ready: androidx.compose.runtime.MutableState<Boolean>
) : TextureView.SurfaceTextureListener {
    private var mp: MediaPlayer? = null
    override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
        // Any exception during setup is swallowed, so a bad URL or data source leaves no player
        // stored and leaves ready unchanged.
        runCatching {
            mp = MediaPlayer().apply {
                setSurface(Surface(st))
                setDataSource(ctx, Uri.parse(videoUrl))
                isLooping = true
                setVolume(0f, 0f)
                setOnPreparedListener { it.start() }
                setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        ready.value = true
                    }
                    // Returning false reports the info event as unhandled. Ready is only ever set
                    // to true here and is never reset.
                    false
                }
                // Returning true marks errors as handled, so no completion callback follows.
                setOnErrorListener { _, _, _ -> true }
                prepareAsync()
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        runCatching { mp?.release() }
        mp = null
        // True tells the TextureView that it may release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
    }
}
