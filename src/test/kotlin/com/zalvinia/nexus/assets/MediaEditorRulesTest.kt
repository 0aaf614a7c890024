/*
 * Checks the media editor's geometry and pixel helpers on real Android bitmaps rendered natively
 * under Robolectric. It covers fitting an image into a view box, placing the first crop frame for
 * a chosen ratio, and cutting or rotating source pixels from a crop drawn in display coordinates.
 * It also checks that a tolerance-based flood fill erases only the region it reaches.
 */
package com.zalvinia.nexus.assets

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import com.zalvinia.nexus.CropRatio
import com.zalvinia.nexus.cropAspectFit
import com.zalvinia.nexus.cropBitmap
import com.zalvinia.nexus.floodFillErase
import com.zalvinia.nexus.initialCrop
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaEditorRulesTest {

    @Test
    fun q1CropFitsTheImageAndKeepsTheChosenRatio() {
        // A 1000x500 image fitted into 400x400 becomes 400x200 and is centred vertically, so it
        // starts at y = (400 - 200) / 2 = 100.
        val image = cropAspectFit(1000, 500, Size(400f, 400f))
        assertEquals(Rect(0f, 100f, 400f, 300f), image)
        // 1:1 on a 400x200 image: the height limits the frame, centred horizontally.
        assertEquals(Rect(100f, 100f, 300f, 300f), initialCrop(image, CropRatio.R1x1.ratio))
        // The exact 16:9 frame isn't asserted, only its ratio, within 0.001.
        val wide = initialCrop(image, CropRatio.R16x9.ratio)
        assertEquals(16f / 9f, wide.width / wide.height, 0.001f)
        // The free ratio places no constraint, so the first crop is the whole fitted image.
        assertEquals(image, initialCrop(image, CropRatio.Free.ratio))
    }

    @Test
    fun q1CropCutsSourcePixelsAndRotationRedraws() {
        // Left half red, right half blue, shown at half size.
        val source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 100) source.setPixel(x, y, if (x < 100) Color.RED else Color.BLUE)
        val image = Rect(0f, 0f, 100f, 50f)
        // The display is half the source size, so the display crop 50..100 x 0..50 maps to source
        // 100..200 x 0..100, a 100x100 blue square.
        val right = cropBitmap(source, image, Rect(50f, 0f, 100f, 50f), 0f)
        assertEquals(100, right.width)
        assertEquals(100, right.height)
        assertEquals(Color.BLUE, right.getPixel(10, 10))
        // Half a turn about the centre brings the blue half to the left.
        val turned = cropBitmap(source, image, Rect(0f, 0f, 50f, 50f), 180f)
        // A half turn keeps the frame's width, so the output is still 100 pixels wide.
        assertEquals(100, turned.width)
        assertEquals(Color.BLUE, turned.getPixel(50, 50))
    }

    @Test
    fun q1FloodFillErasesOnlyTheConnectedSimilarColour() {
        val bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.WHITE)
        // A black wall at x = 5 splits the image into two white halves.
        for (y in 0 until 10) bmp.setPixel(5, y, Color.BLACK)
        // This near-white pixel is within the tolerance of 20, so it is erased with the white
        // region around it.
        bmp.setPixel(1, 1, Color.rgb(250, 250, 250))
        floodFillErase(bmp, 0, 0, 20.0)
        assertEquals(Color.TRANSPARENT, bmp.getPixel(4, 9))
        assertEquals(Color.TRANSPARENT, bmp.getPixel(1, 1))
        // The wall stops the fill, so the wall survives and the right half stays white.
        assertEquals(Color.BLACK, bmp.getPixel(5, 3))
        assertEquals(Color.WHITE, bmp.getPixel(6, 0))
        // A transparent seed erases nothing more.
        floodFillErase(bmp, 0, 0, 20.0)
        // The right half, out of reach of the fill, is still untouched after the second call.
        assertEquals(Color.WHITE, bmp.getPixel(9, 9))
    }
}
