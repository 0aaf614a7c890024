/*
 * Checks how LocalizationManager picks a language: a supported override wins, otherwise the system
 * locale decides, and unsupported languages get English strings. getAcceptedLanguage still reports
 * the system tag in that case. apply sets the default locale and the override, then calls
 * bootstrap, which must follow every change. restore puts the process-wide default locale back
 * after each test.
 */
package com.zalvinia.nexus.core.localization

import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = LocalizationManager(app)
    private val systemLocale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(systemLocale)
        manager.setOverride(null)
        manager.bootstrap()
    }

    private fun apply(override: String?, system: Locale = Locale.US) {
        Locale.setDefault(system)
        manager.setOverride(override)
        manager.bootstrap()
    }

    @Test
    fun stringsFollowTheOverrideWithTheirArguments() {
        apply("pt-BR")
        assertEquals("Enviamos um código para a@b.c", AppStrings.Account.codeSentToEmail.get(app, "a@b.c"))
        apply("es")
        assertEquals("Iniciar sesión", AppStrings.Account.signIn[app])
        assertEquals("es", manager.getAcceptedLanguage())
    }

    @Test
    fun withoutAnOverrideTheSystemLanguageDecidesAndUnknownOnesFallBackToEnglish() {
        // A Portuguese system locale with a region other than BR still resolves to the Portuguese
        // strings.
        apply(null, Locale("pt", "PT"))
        assertEquals("Entrar", AppStrings.Account.signIn[app])
        apply(null, Locale.FRANCE)
        assertEquals("We sent a code to x@y.z", AppStrings.Account.codeSentToEmail.get(app, "x@y.z"))
        assertEquals("fr-FR", manager.getAcceptedLanguage())
        // An override outside the supported set is ignored.
        apply("de", Locale("es", "MX"))
        assertEquals("Iniciar sesión", AppStrings.Account.signIn[app])
    }
}
