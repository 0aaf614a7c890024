/*
 * Turns GameRelayApi calls into AppResult values that carry domain models. Every method except
 * shareToUser goes through requestData, which runs the call on the IO dispatcher inside
 * safeApiCall and unwraps the response's data field. mapSuccess then converts that DTO with the
 * mapper extensions, and a failure passes on unchanged in kind. shareToUser skips the data
 * unwrapping and reports success once the call returns.
 */
package com.zalvinia.nexus.gamerelay.data.repository

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.gamerelay.data.api.CreateRelayRequest
import com.zalvinia.nexus.gamerelay.data.api.GameRelayApi
import com.zalvinia.nexus.gamerelay.data.api.RegisterTurnStateRequest
import com.zalvinia.nexus.gamerelay.data.api.ShareToUserRequest
import com.zalvinia.nexus.gamerelay.data.mapper.toDomain
import com.zalvinia.nexus.gamerelay.data.mapper.toParticipantPage
import com.zalvinia.nexus.gamerelay.data.mapper.toRouteValue
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayDetails
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayItem
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayParticipantPage
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayTurnState
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayType
import com.zalvinia.nexus.gamerelay.domain.repository.GameRelayRepository
import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class GameRelayRepositoryImpl(
    private val api: GameRelayApi,
    private val dispatchers: AppDispatchers,
) : GameRelayRepository {
    /**
     * Inside mapSuccess, `page` is the response object and shadows the Int parameter. Only its
     * items are mapped, so any other fields on the response page are dropped.
     */
    override suspend fun list(
        gameId: String,
        anchorRelayId: String?,
        type: String,
        page: Int,
        limit: Int,
    ): AppResult<List<GameRelayItem>> =
        requestData { api.list(gameId, anchorRelayId, type, page, limit) }.mapSuccess { page -> page.items.map { it.toDomain() } }

    override suspend fun detail(relayId: String): AppResult<GameRelayDetails> =
        requestData { api.detail(relayId) }.mapSuccess { it.toDomain() }

    /**
     * The enum type goes over the wire as its toRouteValue form, not its name.
     */
    override suspend fun create(
        gameId: String,
        title: String,
        type: GameRelayType,
    ): AppResult<GameRelayItem> =
        requestData { api.create(CreateRelayRequest(gameId, title, type.toRouteValue())) }.mapSuccess { it.toDomain() }

    /**
     * The multipart parts go to the API exactly as the caller built them, so the caller encodes
     * stateId, parentTurnId and the cover.
     */
    override suspend fun createOrAppendGameTurn(
        relayId: String,
        stateId: RequestBody,
        cover: MultipartBody.Part,
        parentTurnId: RequestBody,
    ): AppResult<GameRelayItem> =
        requestData { api.createOrAppendGameTurn(relayId, stateId, cover, parentTurnId) }.mapSuccess { it.toDomain() }

    override suspend fun registerTurnState(state: JsonElement): AppResult<GameRelayTurnState> =
        requestData { api.registerTurnState(RegisterTurnStateRequest(state)) }.mapSuccess { it.toDomain() }

    override suspend fun friends(page: Int, limit: Int): AppResult<GameRelayParticipantPage> =
        requestData { api.friends(page = page, limit = limit) }.mapSuccess { it.toParticipantPage() }

    override suspend fun shareToUser(
        gameId: String,
        relayId: String,
        userIds: List<String>,
    ): AppResult<Unit> = safeApiCall(dispatchers.io) {
        // A blank relayId is sent as null, so the request carries no relay id in that case.
        api.shareToUser(ShareToUserRequest(gameId, if (relayId == null || relayId.isBlank()) null else relayId, userIds))
        // The response body is discarded, so a null data field does not count as a failure here,
        // unlike in requestData.
        Unit
    }

    private suspend fun <T : Any> requestData(
        request: suspend () -> BaseResponseDto<T>,
    ): AppResult<T> = safeApiCall(dispatchers.io) {
        val response = request()
        // When data is null, error() throws IllegalStateException inside the safeApiCall block.
        // Its message is the server message if there is one, otherwise the fixed text.
        response.data ?: error(response.message ?: "Response data is empty")
    }

    // Maps a success value; a failure is passed on with a copy of its error.
    private inline fun <T, R> AppResult<T>.mapSuccess(transform: (T) -> R): AppResult<R> = when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
    }
}
