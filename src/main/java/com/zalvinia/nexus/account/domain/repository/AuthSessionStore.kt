/*
 * Suspending persistence contract for a single AuthSession, which read may return as null.
 */
package com.zalvinia.nexus.account.domain.repository

import com.zalvinia.nexus.account.domain.model.AuthSession

interface AuthSessionStore {
    suspend fun read(): AuthSession?

    suspend fun save(session: AuthSession)

    suspend fun clear()
}
