/*
 * Serves as a read-only delegated String property that keeps a valid UUID in SharedPreferences
 * under the given key: getValue returns the stored string if UUID.fromString accepts it, otherwise
 * generates a random UUID, saves it asynchronously and returns it, while assignment throws.
 */
package co.ab180.airbridge.core.common.preference.property

import android.content.SharedPreferences

import java.util.UUID

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ReadOnlyUUIDPreference(
    private val preferences: SharedPreferences,
    private val preferenceKey: String
) : ReadWriteProperty<Any?, String> {
    private fun String.isValidUuid(): Boolean {
        return try {
            UUID.fromString(this)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        val value = preferences.getString(preferenceKey, "").orEmpty()
        // A missing, empty or unparsable stored value is replaced, so the next read returns the
        // newly saved UUID instead of creating another.
        return if (value.isEmpty() or value.isValidUuid().not()) {
            UUID.randomUUID().toString().also { uuid ->
                preferences.edit().putString(preferenceKey, uuid).apply()
            }
        } else {
            value
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        throw UnsupportedOperationException()
    }
}
