package com.zalvinia.nexus.core.share

/** Hook for blocking/unblocking a user. */
interface ShareModerationGateway {
    /**
     * Failures come back as ShareResult values.
     */
    suspend fun blockUser(userId: String): ShareResult
    suspend fun unblockUser(userId: String): ShareResult
}
