/*
 * Turns each reported AnalyticsEvent into one Firebase logEvent call. The event name and every
 * parameter key are cleaned down to letters, digits and underscores. Ints, longs and booleans are
 * stored as longs, with booleans as 1 or 0, and floats and doubles are stored as doubles. Strings
 * and any other value are cut to 100 characters.
 */
package com.zalvinia.nexus.analytics

import android.os.Bundle
import com.zalvinia.nexus.core.analytics.AnalyticsEvent
import com.zalvinia.nexus.core.analytics.AnalyticsEventChannel
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 单 SDK Channel：映射到 Firebase Analytics。
 * 字符规则：
 * - eventName: trim -> 空白转 '_' -> 非法字符移除 -> 首字符若数字则加前缀 -> 最长 40。
 */
class FirebaseAnalyticsChannel(
    private val firebaseAnalytics: FirebaseAnalytics,
) : AnalyticsEventChannel {
    override val channelName: String = "FirebaseAnalytics"

    override fun onEventReported(event: AnalyticsEvent) {
        val safeEventName = sanitizeEventName(event.name)
        val bundle = Bundle()

        event.parameters.forEach { (key, value) ->
            val safeKey = sanitizeKey(key)
            when (value) {
                is String -> bundle.putString(safeKey, value.take(MAX_STRING_LEN))
                is Int -> bundle.putLong(safeKey, value.toLong())
                is Long -> bundle.putLong(safeKey, value)
                is Float -> bundle.putDouble(safeKey, value.toDouble())
                is Double -> bundle.putDouble(safeKey, value)
                is Boolean -> bundle.putLong(safeKey, if (value) 1L else 0L)
                else -> bundle.putString(safeKey, value.toString().take(MAX_STRING_LEN))
            }
        }

        firebaseAnalytics.logEvent(safeEventName, bundle)
    }

    private fun sanitizeEventName(raw: String): String {
        var sanitized = raw.trim()
            .replace("""\s+""".toRegex(), "_")
            .replace("""[^A-Za-z0-9_]""".toRegex(), "")
        // A name that is empty after cleaning, such as "!!!", becomes "event". A name that starts
        // with a digit, such as "3d", becomes "event_3d".
        if (sanitized.isEmpty()) sanitized = "event"
        if (sanitized.first().isDigit()) sanitized = "event_$sanitized"
        // The cut to 40 characters happens after the prefix is added, so the prefix counts toward
        // the limit.
        return sanitized.take(MAX_NAME_LEN)
    }

    private fun sanitizeKey(raw: String): String {
        var sanitized = raw.trim()
            .replace("""\s+""".toRegex(), "_")
            .replace("""[^A-Za-z0-9_]""".toRegex(), "")
        // Keys follow the same steps as event names, using "param" for an empty key and the "p_"
        // prefix before a leading digit.
        if (sanitized.isEmpty()) sanitized = "param"
        if (sanitized.first().isDigit()) sanitized = "p_$sanitized"
        return sanitized.take(MAX_NAME_LEN)
    }

    private companion object {
        const val MAX_NAME_LEN = 40
        const val MAX_STRING_LEN = 100
    }
}
