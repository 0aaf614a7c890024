/*
 * Trims a video by copying compressed samples from a MediaExtractor straight into a MediaMuxer on
 * the IO dispatcher. Tracks are selected and registered first, then the extractor seeks and every
 * sample up to the end is written with its time shifted toward zero. Both native objects are
 * always released, and a failed or empty result deletes the output file.
 */
package com.zalvinia.nexus

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the part of [srcPath] between [startMs] and [endMs] into an MP4 without re-encoding
 * (the cut snaps to the key frame at or before the start). [muteAudio] drops the sound track; a
 * null [outFile] writes a new file in the cache. Returns null when the source cannot be read or
 * nothing was written.
 */
internal suspend fun exportVideoEdit(
    context: Context,
    srcPath: String,
    startMs: Long,
    endMs: Long,
    muteAudio: Boolean,
    outFile: File?,
): File? = withContext(Dispatchers.IO) {
    val out = outFile ?: File(context.cacheDir, "edit_${System.currentTimeMillis()}.mp4")
    val extractor = MediaExtractor()
    var muxer: MediaMuxer? = null
    val written = runCatching {
        extractor.setDataSource(srcPath)
        muxer = MediaMuxer(out.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val trackMap = HashMap<Int, Int>()
        // The read buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any
        // selected track, so a sample of that declared size fits.
        var maxInput = 1 shl 20
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME).orEmpty()
            if (mime.startsWith("video/") || (!muteAudio && mime.startsWith("audio/"))) {
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxInput = maxOf(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
            }
        }
        // With no video track and no kept audio track, the muxer is never started, and the count
        // of 0 turns the result into null.
        if (trackMap.isEmpty()) return@runCatching 0
        muxer.start()
        val startUs = startMs * 1000
        val endUs = endMs * 1000
        // Seeking to the previous sync sample lets the copied video decode from its first frame.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        val buffer = ByteBuffer.allocate(maxInput)
        val info = MediaCodec.BufferInfo()
        var count = 0
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            val time = extractor.sampleTime
            // An endMs of zero or less sets no end limit, so copying runs to the end of the file.
            if (endUs > 0 && time > endUs) break
            val track = trackMap[extractor.sampleTrackIndex]
            if (track != null) {
                // Samples before startUs, which come from the earlier key frame, are clamped to
                // time 0; a start of 2000 ms with a key frame at 1500 ms gives 0 instead of
                // -500000 µs.
                info.set(0, size, (time - startUs).coerceAtLeast(0), extractor.sampleFlags)
                muxer.writeSampleData(track, buffer, info)
                count++
            }
            extractor.advance()
        }
        muxer.stop()
        count
    }.getOrDefault(0)
    // Each release runs in its own runCatching, so a failing release neither loses the result nor
    // skips the other release.
    runCatching { muxer?.release() }
    runCatching { extractor.release() }
    if (written > 0 && out.length() > 0) out else {
        out.delete()
        null
    }
}
