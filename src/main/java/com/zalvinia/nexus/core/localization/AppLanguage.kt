/*
 * Maps language settings to one of three supported tags and gives each tag a display name.
 */
package com.zalvinia.nexus.core.localization

object AppLanguage {
    val supported: List<String> = listOf("en", "pt-BR", "es")

    fun displayName(code: String): String = when (code) {
        "pt-BR" -> "Português (BR)"
        "es" -> "Español"
        "en" -> "English"
        else -> code
    }

    fun resolve(systemLanguage: String, override: String?): String {
        // A supported override wins. Otherwise the system tag's prefix decides, so pt-PT maps to
        // pt-BR and fr-FR falls back to en.
        if (override in supported) return requireNotNull(override)
        return when {
            systemLanguage.startsWith("pt", ignoreCase = true) -> "pt-BR"
            systemLanguage.startsWith("es", ignoreCase = true) -> "es"
            systemLanguage.startsWith("en", ignoreCase = true) -> "en"
            else -> "en"
        }
    }

    /**
     * Unlike resolve, this returns an unsupported system tag unchanged, so fr-FR stays fr-FR; only
     * a blank tag becomes en.
     */
    fun acceptedLanguage(systemLanguage: String, override: String?): String {
        return when {
            override in supported -> requireNotNull(override)
            systemLanguage.isBlank() -> "en"
            else -> systemLanguage
        }
    }
}
