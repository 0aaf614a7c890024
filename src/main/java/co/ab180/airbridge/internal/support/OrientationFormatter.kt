/*
 * Names an orientation: portrait for portrait, landscape for every other value.
 */
package co.ab180.airbridge.internal.support

import android.content.res.Configuration

internal fun orientationName(orientation: Int) = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    "portrait"
} else {
    "landscape"
}
