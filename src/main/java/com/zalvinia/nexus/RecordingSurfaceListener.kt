/*
 * Plays a recorded video as a looping preview on a TextureView surface. When the surface appears,
 * a MediaPlayer prepares asynchronously, and only once prepared is it published to recPlayer with
 * the video's aspect ratio. The pending field holds the player still preparing, so destroying the
 * surface can release it.
 */
package com.zalvinia.nexus

import android.media.MediaPlayer
import android.view.TextureView
import androidx.compose.runtime.MutableState
import timber.log.Timber

class RecordingSurfaceListener(
    private val recVideo: String,
    private val recPlayer: MutableState<MediaPlayer?>,
    private val recRatio: MutableState<Float>,
) : TextureView.SurfaceTextureListener {
    private var pending: MediaPlayer? = null

    override fun onSurfaceTextureAvailable(st: android.graphics.SurfaceTexture, w: Int, h: Int) {
        runCatching {
            MediaPlayer().apply {
                pending = this
                setSurface(android.view.Surface(st))
                setDataSource(recVideo)
                isLooping = true
                setOnErrorListener { _, what, extra ->
                    Timber.e("rec preview error $what/$extra $recVideo")
                    true
                }
                setOnPreparedListener {
                    // A player whose surface was destroyed, or that a newer surface replaced, no
                    // longer matches pending and is released.
                    if (pending !== it) {
                        it.release()
                        return@setOnPreparedListener
                    }
                    pending = null
                    recPlayer.value = it
                    if (it.videoHeight > 0)
                        // Example: 1920x1080 gives about 1.78; a zero height keeps the previous
                        // ratio.
                        recRatio.value = it.videoWidth.toFloat() / it.videoHeight
                    it.seekTo(0)
                }
                prepareAsync()
            }
        }
    }

    override fun onSurfaceTextureDestroyed(st: android.graphics.SurfaceTexture): Boolean {
        runCatching { recPlayer.value?.release() }
        recPlayer.value = null
        runCatching { pending?.release() }
        pending = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(st: android.graphics.SurfaceTexture, w: Int, h: Int) {}

    override fun onSurfaceTextureUpdated(st: android.graphics.SurfaceTexture) {}
}
