/*
 * Turns SDK session statuses into domain sessions. Each Authenticated status is mapped and passed
 * to the wrapped collector, and every other status is dropped without emitting.
 */
package com.zalvinia.nexus.account.data.api

import com.zalvinia.nexus.account.data.mapper.toDomainSession
import com.zalvinia.nexus.account.domain.model.AuthSession
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

class SessionEventsCollector(
    private val collector: FlowCollector<AuthSession>,
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        (value as? SessionStatus.Authenticated)?.session?.toDomainSession()?.let { authSession ->
            collector.emit(authSession)
        }
    }
}
