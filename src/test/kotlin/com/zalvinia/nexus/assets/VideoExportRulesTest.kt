package com.zalvinia.nexus.assets

import android.media.MediaFormat
import com.zalvinia.nexus.exportVideoEdit
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoExportRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun q3ExportCopiesTheVideoTrackAndDropsTheSoundWhenMuted() = runBlocking {
        val src = File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(8)) }
        val source = DataSource.toDataSource(src.absolutePath)
        val video = ByteArray(64) { 'V'.code.toByte() }
        val sound = ByteArray(64) { 'A'.code.toByte() }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), video)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1), sound)
        val out = exportVideoEdit(context, src.absolutePath, 0, 2_000, muteAudio = true, outFile = null)!!
        val written = out.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(written.contains("V".repeat(64)))
        assertTrue(!written.contains("A".repeat(16)))
        // A source that cannot be read gives no file.
        assertNull(exportVideoEdit(context, File(context.cacheDir, "missing.mp4").absolutePath, 0, 2_000, false, null))
    }
}
