package co.ab180.airbridge.core.common.extension

import android.net.Uri

import java.net.URLDecoder

/**
 * Split the value of given key in the query parameters.
 *
 * @return The result of map whose key and value String type
 */
fun Uri.splitQueryParameterValue(key: String): Map<String, String> {
    return try {
        // A missing parameter or a decoding failure gives an empty map, not an exception.
        splitQueryParameter(URLDecoder.decode(getQueryParameter(key), "UTF-8"))
    } catch (e: Throwable) {
        mapOf()
    }
}
