package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.json.JSONObjectEx
import co.ab180.airbridge.core.common.parser.json.JSONTo

import org.json.JSONObject

/**
 * Allow easy cast from `Pair<K:Any, V:Any> to `JSONObject`
 *
 * @return The result of `JSONObject`
 * @hide
 */
fun Pair<*, *>.toJSONObject(): JSONObject {
    return JSONObjectEx().apply {
        // Returns an empty object unless first is a String and second is non-null.
        if ((first !is String && first !is String) || second == null) {
            return@apply
        }

        put("first", first as String)
        // The value is converted with JSONTo.convertTo, so maps and lists become nested JSON.
        put("second", JSONTo.convertTo(second as Any))
    }
}
