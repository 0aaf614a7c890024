/*
 * Turns a Response body into T. Map and List targets go through JSONTo, and other types use the
 * parse rule that Parser holds for T's class. A missing rule or a result of the wrong type throws
 * IllegalAccessException, and a malformed body throws from the JSON constructors.
 */
package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.network.Response
import co.ab180.airbridge.core.common.parser.Parser
import co.ab180.airbridge.core.common.parser.json.JSONTo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Transform from response to json (Map, List, others)
 *
 * @return The transformed json value.
 */
inline fun <reified T> Response.transform(): T {
    val parser = Parser
    val value = when(T::class) {
        Map::class -> JSONTo.toMap(JSONObject(responseBody))
        List::class -> JSONTo.toArray(JSONArray(responseBody)) as? T ?: throw IllegalAccessException()
        else -> {
            val jsonObject = JSONObject(responseBody)
            parser.getClassParseContext(T::class.java)?.rule?.fromJson(jsonObject) as? T
                ?: throw IllegalAccessException()
        }
    }

    // The Map branch is not cast, so this unchecked cast covers it.
    return value as T
}
