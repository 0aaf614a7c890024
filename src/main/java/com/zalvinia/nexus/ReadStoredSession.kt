/*
 * Returns the session store's current auth session, or null when none is stored.
 */
package com.zalvinia.nexus

import com.zalvinia.nexus.account.domain.model.AuthSession

suspend fun readStoredSession(): AuthSession? = AppRuntimeGraph.authSessionStore.read()
