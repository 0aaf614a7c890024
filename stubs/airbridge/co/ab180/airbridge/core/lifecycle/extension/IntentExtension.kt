// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.lifecycle.extension

import android.content.Intent
import android.net.Uri

private const val DISPOSED_EXTRA_PREFIX = "co.ab180.airbridge.lifecycle.disposed."

/** Marks the intent as handled by the lifecycle channel [name]. */
fun Intent.dispose(name: String) {
    putExtra(DISPOSED_EXTRA_PREFIX + name, true)
}

fun Intent.isDisposed(name: String): Boolean = getBooleanExtra(DISPOSED_EXTRA_PREFIX + name, false)

/** The referrer the launching app put on the intent, as a URI or as a package name. */
fun Intent.getReferrer(): Uri? {
    @Suppress("DEPRECATION")
    val uri = getParcelableExtra<Uri>(Intent.EXTRA_REFERRER)
    return uri ?: getStringExtra(Intent.EXTRA_REFERRER_NAME)?.let(Uri::parse)
}
