// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.internal.support

import android.net.Uri

/** Names of the query parameters; an opaque URI (e.g. "mailto:x") has none. */
internal fun Uri.queryParameterKeys(): Set<String> = if (isOpaque) emptySet() else queryParameterNames

/** True for http and https URLs. */
internal fun Uri.isWebUrl(): Boolean =
    scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
