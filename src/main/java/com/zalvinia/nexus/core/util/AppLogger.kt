/*
 * Writes error messages to Logcat, with the category name as the tag and non-empty attributes
 * appended to the message.
 */
package com.zalvinia.nexus.core.util

import android.util.Log

enum class LogCategory { Media }

object AppLogger {
    fun error(
        throwable: Throwable?,
        message: String,
        category: LogCategory,
        attributes: Map<String, String> = emptyMap(),
    ) {
        Log.e(category.name, if (attributes.isEmpty()) message else "$message $attributes", throwable)
    }
}
