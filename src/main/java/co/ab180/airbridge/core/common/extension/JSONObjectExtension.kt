package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.Parser
import co.ab180.airbridge.core.common.parser.json.JSONTo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Change generic array to List<T>
 */
inline fun <reified T> JSONObject.getArray(name: String): List<T> {
    // A missing or empty array gives an empty list, and elements not of type T are dropped.
    return (this.optJSONArray(name)?.takeIf { value -> value.length() > 0 }?.let {
        JSONTo.toArray(it)?.filterIsInstance<T>()
    } ?: listOf())
}

/**
 * Change generic map from the class of T
 */
inline fun <reified T> JSONObject.getObject(name: String): T {
    return this.optJSONObject(name)?.let {
        Parser.getClassParseContext(T::class.java)?.rule?.fromJson(it) as? T ?: throw IllegalAccessException()
    } ?: when(T::class) {
        Map::class -> JSONTo.toMap(JSONObject("{}")) as T
        List::class -> JSONTo.toArray(JSONArray("[]")) as? T ?: throw IllegalAccessException()
        else -> Parser.getClassParseContext(T::class.java)?.rule?.fromJson(JSONObject("{}")) as? T
            ?: throw IllegalAccessException()
    }
}

/**
 * Defines value to null if null check beyond key when nullCheck is true
 */
fun JSONObject.opt(key: String, nullCheck: Boolean): Any? {
    return if (nullCheck && this.isNull(key)) {
        null
    } else {
        this.opt(key)
    }
}

/**
 * Allow nullable String cast
 */
fun JSONObject.optNullableString(name: String): String? {
    // Unlike optString, this does not coerce numbers or booleans to text; they yield null.
    return this.opt(name) as? String
}

/**
 * Allow nullable Boolean cast
 */
fun JSONObject.optNullableBoolean(name: String): Boolean? {
    return this.opt(name) as? Boolean
}

/**
 * Allow nullable Long cast
 */
fun JSONObject.optNullableLong(name: String): Long? {
    // Fractions are truncated by toLong, for example 2.9 becomes 2; numeric strings such as "5"
    // yield null.
    return optNumber(this, name)?.toLong()
}

/**
 * Allow nullable Float cast
 */
fun JSONObject.optNullableFloat(name: String): Float? {
    return optNumber(this, name)?.toFloat()
}

/**
 * Get the number as Float, 0 when it is absent
 */
fun JSONObject.optFloat(name: String): Float {
    return optNumber(this, name)?.toFloat() ?: 0.0f
}

/**
 * Allow nullable Int
 */
fun JSONObject.optNullableInt(name: String): Int? {
    return optNumber(this, name)?.toInt()
}

/**
 * Allow nullable Double
 */
fun JSONObject.optNullableDouble(name: String): Double? {
    return optNumber(this, name)?.toDouble()
}

/**
 * Parse JSONObject to the class of T
 */
inline fun <reified T> JSONObject.optObject(name: String): T? {
    return this.optJSONObject(name)?.let {
        Parser.getClassParseContext(T::class.java)?.rule?.fromJson(it) as? T ?: throw IllegalAccessException()
    }
}

/**
 * Returns the value for key if it is a Number, else null
 */
private fun optNumber(`object`: JSONObject, key: String): Number? {
    return `object`.opt(key) as? Number
}

/**
 * Change generic array to List<T>
 */
inline fun <reified T> JSONObject.optArray(name: String): List<T>? {
    // Unlike getArray, a missing or empty array gives null instead of an empty list.
    return this.optJSONArray(name)?.takeIf { value -> value.length() > 0 }?.let {
        JSONTo.toArray(it)?.filterIsInstance<T>()
    }
}

/**
 * Change the JSONObject for name to a map
 */
fun JSONObject.optMap(name: String): Map<String, Any>? {
    return this.optJSONObject(name)?.let {
        JSONTo.toMap(it)
    }
}
