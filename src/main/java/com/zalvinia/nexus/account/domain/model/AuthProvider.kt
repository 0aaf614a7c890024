/*
 * Sign-in provider kinds. UNKNOWN covers an unrecognised or missing provider.
 */
package com.zalvinia.nexus.account.domain.model

enum class AuthProvider {
    EMAIL,
    GOOGLE,
    APPLE,
    UNKNOWN
}
