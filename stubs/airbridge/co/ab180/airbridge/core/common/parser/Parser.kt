// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.parser

import org.json.JSONObject

/**
 * Looks up how to build an instance of a class from a JSON object. A rule exists for JSONObject
 * itself and for classes with a public constructor taking one JSONObject; other classes have none.
 */
object Parser {
    class ParseRule(private val parse: (JSONObject) -> Any?) {
        fun fromJson(json: JSONObject): Any? = parse(json)
    }

    class ParseContext(val rule: ParseRule)

    fun getClassParseContext(clazz: Class<*>): ParseContext? {
        if (clazz.isAssignableFrom(JSONObject::class.java)) return ParseContext(ParseRule { it })
        val constructor = try {
            clazz.getConstructor(JSONObject::class.java)
        } catch (e: NoSuchMethodException) {
            return null
        }
        return ParseContext(ParseRule { constructor.newInstance(it) })
    }
}
