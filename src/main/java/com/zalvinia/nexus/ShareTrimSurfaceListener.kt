/*
 * Plays a video file on a TextureView surface. When the surface appears, it creates a MediaPlayer
 * and prepares it asynchronously, then publishes the player, duration and aspect ratio into
 * Compose state. When the surface is destroyed, it releases the player and clears that state.
 */
package com.zalvinia.nexus

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

import androidx.compose.runtime.MutableState

class ShareTrimSurfaceListener(
    private val srcPath: String,
    private val playerDelegate: MutableState<MediaPlayer?>,
    private val durationMsDelegate: MutableState<Int>,
    private val videoRatioDelegate: MutableState<Float>
) : TextureView.SurfaceTextureListener {
    /**
     * Newest player created here, used to spot prepare callbacks from a player that has since been
     * replaced or cleared.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        runCatching {
            MediaPlayer().apply {
                mediaPlayer = this
                setSurface(Surface(st))
                setDataSource(srcPath)
                setOnPreparedListener {
                    // Ignores a late callback from a player that was replaced or already released
                    // by onSurfaceTextureDestroyed.
                    if (mediaPlayer !== it) return@setOnPreparedListener
                    playerDelegate.value = it
                    durationMsDelegate.value = it.duration
                    // Skips a zero height to avoid dividing by zero; for example, 1920x1080 yields
                    // about 1.78.
                    if (it.videoHeight > 0) {
                        videoRatioDelegate.value =
                            it.videoWidth.toFloat() / it.videoHeight.toFloat()
                    }
                    it.seekTo(0)
                }
                prepareAsync()
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        // Falls back to the published player if the field is already null.
        runCatching { (mediaPlayer ?: playerDelegate.value)?.release() }
        mediaPlayer = null
        playerDelegate.value = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
    }
}
