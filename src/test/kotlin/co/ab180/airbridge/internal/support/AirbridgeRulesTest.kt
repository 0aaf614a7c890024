/*
 * Robolectric tests for three helpers: link matching for an app name plus custom domains, the app
 * market lookup, and byte-size conversion with number sanitising. Robolectric supplies the
 * Application whose manifest the market test reads.
 */
package co.ab180.airbridge.internal.support

import co.ab180.airbridge.AirbridgeOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirbridgeRulesTest {
    @Test
    fun deeplinkMatchingByHostAndReferrer() {
        // The matcher gets the app name and one custom domain; links under the app's own
        // subdomains or under that domain count as deeplinks.
        val matcher = DeeplinkUrlMatcher("catnips", listOf("https://link.catnips.example"))
        assertTrue(matcher.isDeeplinkLink("https://catnips.abr.ge/abc"))
        assertTrue(matcher.isDeeplinkLink("https://catnips.deeplink.page/abc"))
        assertTrue(matcher.isDeeplinkLink("https://link.catnips.example/abc"))
        assertTrue(matcher.isAppAirbridgeLink("https://catnips.airbridge.io/abc"))
        assertTrue(matcher.isShortLink("https://s.abr.ge/abc"))
        // A subdomain that names another app does not match, and the short-link host does not
        // count under the app's custom scheme.
        assertFalse(matcher.isAirbridgeLink("https://other.abr.ge/abc"))
        assertFalse(matcher.isShortLink("catnip://abr.ge/abc"))
        // A referrer link hands on its deeplink; any other URL comes back as it is.
        assertEquals("catnip://post/p1", matcher.resolveDeeplink("catnip://open?airbridge_referrer=x&airbridge_deeplink=catnip%3A%2F%2Fpost%2Fp1"))
        assertEquals("catnip://post/p1", matcher.resolveDeeplink("catnip://post/p1"))
        // The referrer parameter marks an Airbridge link on the app's custom scheme but not on an
        // ordinary web URL.
        assertTrue(matcher.isAirbridgeLink("catnip://open?airbridge_referrer=x"))
        assertFalse(matcher.isAirbridgeLink("https://web.example/open?airbridge_referrer=x"))
    }

    @Test
    fun appMarketComesFromTheOptionElseTheManifest() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("galaxy", AppMarketResolver.resolveAppMarketIdentifier(context, AirbridgeOption("galaxy")))
        // The manifest names no market.
        assertNull(AppMarketResolver.resolveAppMarketIdentifier(context, AirbridgeOption()))
    }

    @Test
    fun byteSizesAreBinaryNeverNegativeAndNumbersStayFinite() {
        // Units are binary: 1.5 MB is 1.5 × 1024 × 1024 = 1,572,864 bytes, and 2048 KB is 2 MB.
        assertEquals(1_572_864.0, ByteSize.fromMegabytes(1.5).getBytes(), 0.0)
        assertEquals(2.0, ByteSize.fromKilobytes(2048.0).getMegabytes(), 0.0)
        // A negative byte count is clamped to zero.
        assertEquals(0.0, ByteSize.fromBytes(-5L).getBytes(), 0.0)
        assertEquals(ByteSize.fromKilobytes(1.0), ByteSize.fromBytes(1024L))
        // 1 GB is 1024 MB, so it exceeds 1000 MB.
        assertTrue(ByteSize.fromGigabytes(1.0) > ByteSize.fromMegabytes(1000.0))
        // Infinities become the largest and smallest Double values; Double.MIN_VALUE is the
        // smallest positive value, not the most negative.
        assertEquals(Double.MAX_VALUE, Double.POSITIVE_INFINITY.sanitize(), 0.0)
        assertEquals(Double.MIN_VALUE, Double.NEGATIVE_INFINITY.sanitize(), 0.0)
    }
}
