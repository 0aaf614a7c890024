/*
 * Declares the moderation operations that the use cases delegate to: blocking, unblocking and
 * listing blocked users, sending a report, and fetching the reasons for one target kind. Every
 * call suspends and returns its outcome wrapped in AppResult, so callers run it from a coroutine
 * and inspect the result.
 */
package com.zalvinia.nexus.moderation.domain.repository

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.domain.model.ReportReason
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import kotlinx.serialization.json.JsonObject

interface ModerationRepository {
    suspend fun blockUser(targetUserId: String): AppResult<Unit>
    suspend fun unblockUser(targetUserId: String): AppResult<Unit>
    suspend fun listBlockedUsers(): AppResult<List<BlockedUser>>
    suspend fun submitReport(
        target: ReportTarget,
        reasonCode: String,
        content: String,
        clientContext: JsonObject,
    ): AppResult<Unit>
    suspend fun getReportReasonTypes(
        targetType: ReportTarget.Kind,
    ): AppResult<List<ReportReason>>
}
