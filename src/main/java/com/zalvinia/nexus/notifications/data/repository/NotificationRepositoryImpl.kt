package com.zalvinia.nexus.notifications.data.repository

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.notifications.data.api.MarkAsReadRequest
import com.zalvinia.nexus.notifications.data.api.NotificationApi
import com.zalvinia.nexus.notifications.data.mapper.toDomain
import com.zalvinia.nexus.notifications.domain.model.MsgReadResponse
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.repository.NotificationRepository
import com.zalvinia.nexus.users.domain.model.Page

/**
 * Maps only the success value; a failure is rebuilt as a new AppError with the same message, cause
 * and code.
 */
private fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> {
    return when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
}

/**
 * Every request runs on the io dispatcher through safeApiCall; DTOs are mapped only after success.
 */
internal class NotificationRepositoryImpl(
    private val api: NotificationApi,
    private val dispatchers: AppDispatchers,
) : NotificationRepository {

    override suspend fun getMessages(
        page: Int,
        limit: Int,
        scene: MsgScene,
    ): AppResult<Page<NotificationItem>> =
        requestData { api.getMsgList(page = page, limit = limit, scene = scene.routeValue) }
            .mapSuccess { dto ->
                Page(
                    items = dto.items.map { it.toDomain() },
                    page = dto.page,
                    limit = dto.limit,
                    total = dto.total,
                    hasMore = dto.hasMore,
                )
            }

    override suspend fun getMsgSummary(): AppResult<MsgSummary> =
        requestData { api.getMsgSummary() }.mapSuccess { it.toDomain() }

    override suspend fun markAsRead(messageIds: List<String>): AppResult<MsgReadResponse> =
        requestData { api.markAsRead(MarkAsReadRequest(messageIds)) }.mapSuccess { it.toDomain() }

    // MsgScene.All has no route value, so it fails inside the request instead of clearing a scene.
    override suspend fun clearRedDot(scene: MsgScene): AppResult<Unit> =
        requestUnit { api.clearRedDot(requireNotNull(scene.routeValue)) }

    override suspend fun deleteMsg(id: String): AppResult<Unit> =
        requestUnit { api.deleteMsg(id) }

    // Unwraps the response payload; a missing payload fails with the server message when there is one.
    private suspend fun <T> requestData(
        request: suspend () -> BaseResponseDto<T>
    ): AppResult<T> = safeApiCall(dispatchers.io) {
        val response = request()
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
