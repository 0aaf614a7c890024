package com.zalvinia.nexus.account.data.api

import com.zalvinia.nexus.account.domain.model.AuthSession
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps authenticated session statuses to domain sessions, skipping all others.
class SessionEventsFlow(
    private val flow: Flow<SessionStatus>,
) : Flow<AuthSession> {
    /**
     * Each collection starts a fresh collection of the upstream status flow, so the flow stays
     * cold.
     */
    override suspend fun collect(collector: FlowCollector<AuthSession>) {
        flow.collect(SessionEventsCollector(collector))
    }
}
