/*
 * Declares the relay service's Retrofit endpoints as suspend functions, each returning the
 * server's BaseResponseDto wrapper, so callers unwrap data and status themselves. Relays are
 * listed per game and created from a game, turns are appended through a multipart upload, and a
 * relay's turns are read back as details. Turn states are registered separately as raw JSON, and
 * share targets are paged and invited. Both paged calls take page and limit queries.
 */
package com.zalvinia.nexus.gamerelay.data.api

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayDetailsDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayItemDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayParticipantDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayTurnStateDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface GameRelayApi {

    /**
     * A null anchorRelayId leaves anchor_relay_id out of the query; the other parameters are
     * required.
     */
    @GET("/relay/games/{gameId}/relays")
    suspend fun list(
        @Path("gameId") gameId: String,
        @Query("anchor_relay_id") anchorRelayId: String?,
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<BasePaginationDto<GameRelayItemDto>>

    /**
     * Sends CreateRelayRequest as the JSON body and returns the new relay in the same item form
     * that list pages hold.
     */
    @retrofit2.http.POST("/relay/relays")
    suspend fun create(@Body request: CreateRelayRequest): BaseResponseDto<GameRelayItemDto>

    /**
     * Multipart call: state_id and parent_turn_id are text parts the caller builds as RequestBody,
     * while cover is a prebuilt part carrying its own form name and file.
     */
    @Multipart
    @POST("/relay/{relayId}/relays")
    suspend fun createOrAppendGameTurn(
        @Path("relayId") relayId: String,
        @Part("state_id") stateId: RequestBody,
        @Part cover: MultipartBody.Part,
        @Part("parent_turn_id") parentTurnId: RequestBody,
    ): BaseResponseDto<GameRelayItemDto>

    @GET("/relay/{relayId}/turns")
    suspend fun detail(
        @Path("relayId") relayId: String,
    ): BaseResponseDto<GameRelayDetailsDto>

    /**
     * Accepts any JSON tree as the state and returns the stored turn state.
     */
    @POST("/relay/turn-states")
    suspend fun registerTurnState(
        @Body request: RegisterTurnStateRequest,
    ): BaseResponseDto<GameRelayTurnStateDto>

    /**
     * scene defaults to relay_share, but it comes before page and limit, so callers that omit it
     * must pass those two by name.
     */
    @GET("/users/share/list")
    suspend fun friends(
        @Query("scene") scene: String = "relay_share",
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<BasePaginationDto<GameRelayParticipantDto>>

    /**
     * The data type is Unit, so success is read only from the wrapper's status.
     */
    @POST("/relay/invite")
    suspend fun shareToUser(@Body request: ShareToUserRequest): BaseResponseDto<Unit>
}
