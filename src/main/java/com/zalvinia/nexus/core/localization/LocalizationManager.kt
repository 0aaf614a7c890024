/*
 * Stores the user's language override in shared preferences and derives the current and accepted
 * languages from it and the default locale. bootstrap applies the current language to
 * LocalizationCore and logs the result.
 */
package com.zalvinia.nexus.core.localization

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import timber.log.Timber

class LocalizationManager(private val context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("catnips_preferences", Context.MODE_PRIVATE)

    fun getOverride(): String? = preferences.getString("app_language_override", null)

    fun setOverride(value: String?) {
        // Passing null removes the key, so getOverride returns null again and the system language
        // applies.
        preferences.edit().putString("app_language_override", value).apply()
    }

    fun getCurrent(): String = AppLanguage.resolve(
        systemLanguage = Locale.getDefault().toLanguageTag(),
        override = getOverride()
    )

    fun getAcceptedLanguage(): String = AppLanguage.acceptedLanguage(
        systemLanguage = Locale.getDefault().toLanguageTag(),
        override = getOverride()
    )

    /**
     * Until this runs, LocalizationCore has no language and leaves contexts unchanged.
     */
    fun bootstrap() {
        val current = getCurrent()
        LocalizationCore.apply(current, context)
        Timber.i("[i18n] override=${getOverride() ?: "nil"} current=$current | ${LocalizationCore.diagnostics(current, context)}")
    }
}
