/*
 * Declares the suspend operations for game relays, each wrapped in AppResult, covering listing,
 * detail, creation, turn-state registration, multipart turn upload, friend paging and sharing.
 */
package com.zalvinia.nexus.gamerelay.domain.repository

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayDetails
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayItem
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayParticipantPage
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayTurnState
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayType
import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface GameRelayRepository {
    /**
     * anchorRelayId may be null, and type is a plain String here, unlike the GameRelayType that
     * create takes.
     */
    suspend fun list(gameId: String, anchorRelayId: String?, type: String, page: Int, limit: Int): AppResult<List<GameRelayItem>>
    suspend fun detail(relayId: String): AppResult<GameRelayDetails>
    suspend fun create(gameId: String, title: String, type: GameRelayType): AppResult<GameRelayItem>
    suspend fun registerTurnState(state: JsonElement): AppResult<GameRelayTurnState>
    /**
     * The caller builds the multipart pieces: the state id and parent turn id as RequestBody
     * values and the cover as a file part.
     */
    suspend fun createOrAppendGameTurn(relayId: String, stateId: RequestBody, cover: MultipartBody.Part, parentTurnId: RequestBody): AppResult<GameRelayItem>
    suspend fun friends(page: Int, limit: Int): AppResult<GameRelayParticipantPage>
    suspend fun shareToUser(gameId: String, relayId: String, userIds: List<String>): AppResult<Unit>
}
