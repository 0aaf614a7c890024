/*
 * Keeps the chosen language and a Context reconfigured for it in process-wide state. Until apply
 * runs, attachBaseContext returns its argument unchanged and getString reads from the caller's
 * context. After apply, getString always reads from the stored context and ignores the one passed
 * in.
 */
package com.zalvinia.nexus.core.localization

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import java.util.Locale

object LocalizationCore {

    private var currentLanguage: String? = null
    private var languageContext: Context? = null

    fun apply(language: String, baseContext: Context) {
        currentLanguage = language
        languageContext = applyAndGetContext(language, baseContext)
        Log.i("i18n", "[LocalizationCore] Applied language: $language")
    }

    fun attachBaseContext(baseContext: Context): Context {
        val language = currentLanguage ?: return baseContext
        return applyAndGetContext(language, baseContext)
    }

    /**
     * Copies the configuration so the base context keeps its own, then builds a separate Context
     * with the new locale.
     */
    private fun applyAndGetContext(language: String, baseContext: Context): Context {
        val locale = Locale.forLanguageTag(language)
        val config = Configuration(baseContext.resources.configuration)
        config.setLocale(locale)
        return baseContext.createConfigurationContext(config)
    }

    fun getString(context: Context, resId: Int): String {
        languageContext?.let { return it.getString(resId) }
        return context.getString(resId)
    }

    fun getString(context: Context, resId: Int, vararg formatArgs: Any): String {
        languageContext?.let { return it.getString(resId, *formatArgs) }
        return context.getString(resId, *formatArgs)
    }

    fun diagnostics(language: String, context: Context): String {
        // Lists root asset entries whose names contain "values", or reports "unknown" when the
        // list is null.
        val available = context.resources.assets.list("")?.filter { it.contains("values") }?.joinToString(", ") ?: "unknown"
        return "language=$language | available=[$available]"
    }
}
