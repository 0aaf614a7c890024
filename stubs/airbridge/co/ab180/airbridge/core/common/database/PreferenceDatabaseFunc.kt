// Stand-in for the Airbridge SDK, which is not served here: only the members the project's
// Airbridge files call.
package co.ab180.airbridge.core.common.database

/** Key-value store of typed preferences, as implemented by PreferenceDatabase. */
interface PreferenceDatabaseFunc {
    fun getBoolean(key: String): Boolean?
    fun getDouble(key: String): Double?
    fun getInt(key: String): Int?
    fun getList(key: String): List<Any?>?
    fun getLong(key: String): Long?
    fun getMap(key: String): Map<String, Any?>?
    fun getString(key: String): String?

    fun optBoolean(key: String, defaultValue: Boolean): Boolean
    fun optDouble(key: String, defaultValue: Double): Double
    fun optInt(key: String, defaultValue: Int): Int
    fun optLong(key: String, defaultValue: Long): Long
    fun optString(key: String, defaultValue: String): String

    fun putBoolean(key: String, value: Boolean)
    fun putDouble(key: String, value: Double)
    fun putInt(key: String, value: Int)
    fun putList(key: String, value: List<Any?>)
    fun putLong(key: String, value: Long)
    fun putMap(key: String, value: Map<String, Any?>)
    fun putString(key: String, value: String)

    fun remove(key: String)
    fun removeAll()
}
