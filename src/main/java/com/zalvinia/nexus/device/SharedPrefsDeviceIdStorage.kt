/*
 * Keeps one device id string in private shared preferences, so loadDeviceId returns what the last
 * saveDeviceId stored.
 */
package com.zalvinia.nexus.device

import android.content.Context
import android.content.SharedPreferences
import com.zalvinia.nexus.core.device.DeviceIdStorage

class SharedPrefsDeviceIdStorage(context: Context) : DeviceIdStorage {

    /**
     * Uses the application context, so a short-lived context passed in is not retained.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Null until an id has been saved.
     */
    override fun loadDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)

    override fun saveDeviceId(deviceId: String) {
        // apply writes to disk in the background, but a following loadDeviceId in the same process
        // already sees the new value.
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    private companion object {
        const val PREFS_NAME = "catnips_device"
        const val KEY_DEVICE_ID = "device_id"
    }
}
