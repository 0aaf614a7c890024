// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.extension

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

/** Splits "a=1&b=2" into {a=1, b=2}; a pair without "=" maps to an empty value. */
fun splitQueryParameter(value: String): Map<String, String> =
    value.split('&').filter { it.isNotEmpty() }.associate { it.substringBefore('=') to it.substringAfter('=', "") }
