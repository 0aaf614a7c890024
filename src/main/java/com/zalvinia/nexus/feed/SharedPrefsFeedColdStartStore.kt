/*
 * Reads and writes a single string entry in a private preferences file, opened through the
 * application context so the store never holds the caller's context.
 */
package com.zalvinia.nexus.feed

import android.content.Context
import android.content.SharedPreferences
import com.zalvinia.nexus.feed.presentation.FeedColdStartStore

/**
 * Keeps the cold-start feed entry as one JSON string in its own preferences file.
 */
class SharedPrefsFeedColdStartStore(context: Context) : FeedColdStartStore {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun load(): String? = prefs.getString(KEY_ENTRY, null)

    /**
     * Null removes the stored entry.
     */
    override fun store(json: String?) {
        if (json == null) {
            // apply writes to disk asynchronously, but a load right after already sees the change
            // through the in-memory copy.
            prefs.edit().remove(KEY_ENTRY).apply()
        } else {
            prefs.edit().putString(KEY_ENTRY, json).apply()
        }
    }

    private companion object {
        const val PREFS_NAME = "catnips_feed_cold_start"
        const val KEY_ENTRY = "entry"
    }
}
