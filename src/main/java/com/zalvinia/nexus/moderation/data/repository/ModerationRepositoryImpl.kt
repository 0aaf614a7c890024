/*
 * Implements the moderation repository over ModerationApi: blocking, unblocking, listing blocked
 * users, submitting reports and fetching report reasons. Each public method hands a request lambda
 * to requestUnit or requestData, which run it inside safeApiCall on the io dispatcher. List
 * results are then mapped to domain models through AppResult.map, so a failure passes through
 * unchanged and only a success gets converted.
 */
package com.zalvinia.nexus.moderation.data.repository

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.moderation.data.api.BlockUserRequest
import com.zalvinia.nexus.moderation.data.api.ModerationApi
import com.zalvinia.nexus.moderation.data.api.SubmitReportRequest
import com.zalvinia.nexus.moderation.data.mapper.toDomain
import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.domain.model.ReportReason
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository
import kotlinx.serialization.json.JsonObject

/**
 * Every request runs on the io dispatcher through safeApiCall; DTOs are mapped only after success.
 */
class ModerationRepositoryImpl(
    private val api: ModerationApi,
    private val dispatchers: AppDispatchers,
) : ModerationRepository {

    override suspend fun blockUser(targetUserId: String): AppResult<Unit> =
        requestUnit { api.blockUser(BlockUserRequest(targetUserId)) }

    override suspend fun unblockUser(targetUserId: String): AppResult<Unit> =
        requestUnit { api.unblockUser(targetUserId) }

    /**
     * Only the page's items are mapped and returned; nothing else the page carries is passed on.
     */
    override suspend fun listBlockedUsers(): AppResult<List<BlockedUser>> =
        requestData { api.listBlockedUsers() }.map { page -> page.items.map { it.toDomain() } }

    override suspend fun submitReport(
        target: ReportTarget,
        reasonCode: String,
        content: String,
        clientContext: JsonObject,
    ): AppResult<Unit> =
        requestUnit {
            // The target's kind goes out as its routeValue, the same value getReportReasonTypes
            // sends to choose the reasons.
            api.submitReport(
                SubmitReportRequest(
                    targetType = target.kind.routeValue,
                    targetId = target.id,
                    reasonCode = reasonCode,
                    content = content,
                    clientContext = clientContext,
                ),
            )
        }

    /**
     * Reasons come back as a plain list rather than a page, so each entry is mapped directly.
     */
    override suspend fun getReportReasonTypes(
        targetType: ReportTarget.Kind,
    ): AppResult<List<ReportReason>> =
        requestData { api.getReportReasonTypes(targetType.routeValue) }.map { reasons -> reasons.map { it.toDomain() } }

    // Unwraps the response payload; a missing payload fails with the server message when there is one.
    private suspend fun <T> requestData(
        request: suspend () -> BaseResponseDto<T>
    ): AppResult<T> = safeApiCall(dispatchers.io) {
        val response = request()
        // error throws IllegalStateException, so a null payload never reaches the mapping in the
        // public methods.
        response.data ?: error(response.message ?: "Response data is empty")
    }

    // Success depends only on the call completing; the body of a Unit endpoint is discarded.
    private suspend fun requestUnit(
        request: suspend () -> BaseResponseDto<Unit>
    ): AppResult<Unit> = safeApiCall(dispatchers.io) {
        request()
        Unit
    }
}
