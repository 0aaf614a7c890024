package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.Parser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Get the optional object value associated with an index.
 *
 * @param index subscript
 * @param nullCheck if true, a null value at the index is returned as `null`.
 * @return the value or `null` or `JSONObject.NULL`.
 */
fun JSONArray.opt(index: Int, nullCheck: Boolean): Any? {
    // With nullCheck, both an out-of-range index and JSONObject.NULL give null; without it,
    // JSONObject.NULL is returned as is.
    return if (nullCheck && this.isNull(index)) {
        null
    } else {
        this.opt(index)
    }
}

/**
 * Parse the JSONObject elements of this array into a list of T.
 *
 * @param T element type
 * @return the parsed elements.
 */
inline fun <reified T> JSONArray.getArray(): MutableList<T> {
    val list = mutableListOf<T>()
    for (i in 0 until this.length()) {
        val element = this[i]
        // Elements that are not JSONObjects are skipped silently, so the result can be shorter
        // than the array.
        if (element is JSONObject) {
            // An object that the parser for T cannot turn into T aborts the whole list.
            val parsedElement = Parser.getClassParseContext(T::class.java)?.rule?.fromJson(element) as? T
                ?: throw IllegalAccessException()

            list.add(parsedElement)
        }
    }

    return list
}
