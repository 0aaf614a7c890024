// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.parser.json

import org.json.JSONArray
import org.json.JSONObject

/** JSON to Kotlin values: objects become maps, arrays become lists, recursively. */
object JSONTo {
    fun toArray(array: JSONArray): List<Any?> =
        (0 until array.length()).map { fromJson(array.opt(it)) }

    /** JSON null members are left out, since the map holds non-null values. */
    fun toMap(obj: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (key in obj.keys()) {
            fromJson(obj.opt(key))?.let { map[key] = it }
        }
        return map
    }

    /** Kotlin value to a value JSONObject/JSONArray accept: maps and collections become nested JSON. */
    fun convertTo(value: Any): Any = when (value) {
        is Map<*, *> -> JSONFrom.fromMap(value)
        is Collection<*> -> JSONFrom.fromArray(value.toList())
        is Array<*> -> JSONFrom.fromArray(value.toList())
        else -> JSONObject.wrap(value) ?: value.toString()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> toArray(value)
        else -> value
    }
}

/** Kotlin values to JSON; null becomes JSON null. */
object JSONFrom {
    fun fromArray(list: List<*>): JSONArray =
        JSONArray().apply { list.forEach { put(toJson(it)) } }

    fun fromMap(map: Map<*, *>): JSONObject =
        JSONObject().apply { map.forEach { (key, value) -> put(key.toString(), toJson(value)) } }

    private fun toJson(value: Any?): Any = if (value == null) JSONObject.NULL else JSONTo.convertTo(value)
}

/** The SDK's own JSONObject type. */
open class JSONObjectEx : JSONObject()
