/*
 * Declares the Retrofit suspend endpoints for games. They cover paged listings and details,
 * titles, copies and likes, and creation from a prompt, a template or a remix. They also cover
 * catalog lookups for templates, ideas and sounds, plus per-game creation steps keyed by gameId:
 * conversation paging, generation start, choices, regeneration, retry, cancel, publish, draft,
 * edit, delete and share. Every path starts with a slash, so Retrofit resolves it from the host
 * root of the base URL. Every method except getGameStatus returns its body inside BaseResponseDto.
 */
package com.zalvinia.nexus.game.data.api

import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.game.data.dto.CancelGameRequestDto
import com.zalvinia.nexus.game.data.dto.ConversationCursorPageDto
import com.zalvinia.nexus.game.data.dto.CreateGameByTemplateRequest
import com.zalvinia.nexus.game.data.dto.CreateGameRequest
import com.zalvinia.nexus.game.data.dto.CreationIdeasResponseDto
import com.zalvinia.nexus.game.data.dto.EditTurnRequestDto
import com.zalvinia.nexus.game.data.dto.EditTurnResponseDto
import com.zalvinia.nexus.game.data.dto.GameCatalogPageDto
import com.zalvinia.nexus.game.data.dto.GameCreateSessionStartResponseDto
import com.zalvinia.nexus.game.data.dto.GameDto
import com.zalvinia.nexus.game.data.dto.GameLikeActionRequest
import com.zalvinia.nexus.game.data.dto.GameLikeResponseDto
import com.zalvinia.nexus.game.data.dto.GamePaginationListDto
import com.zalvinia.nexus.game.data.dto.GamePublishRequest
import com.zalvinia.nexus.game.data.dto.GameSharePublishRequest
import com.zalvinia.nexus.game.data.dto.GameSharePublishResponseDto
import com.zalvinia.nexus.game.data.dto.GameStatusDto
import com.zalvinia.nexus.game.data.dto.GameTemplateDto
import com.zalvinia.nexus.game.data.dto.GameTitleRequest
import com.zalvinia.nexus.game.data.dto.RecommendedIdeasRequest
import com.zalvinia.nexus.game.data.dto.RecommendedTemplateDto
import com.zalvinia.nexus.game.data.dto.RegenerateDesignRequestDto
import com.zalvinia.nexus.game.data.dto.RemixGameRequest
import com.zalvinia.nexus.game.data.dto.RetryGameRequestDto
import com.zalvinia.nexus.game.data.dto.SoundAssetDto
import com.zalvinia.nexus.game.data.dto.SubmitChoiceRequestDto

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GameApi {

    /**
     * Page and limit are always sent. A null status leaves the status parameter out of the query
     * entirely rather than sending an empty value.
     */
    @GET("/api/v1/games")
    suspend fun getAiGames(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status") status: String? = null,
    ): BaseResponseDto<GamePaginationListDto<GameDto>>

    @GET("/api/v1/games/{gameId}")
    suspend fun getGameDetail(
        @Path("gameId") gameId: String,
    ): BaseResponseDto<GameDto>

    /**
     * This response is not wrapped in BaseResponseDto, so the body is parsed straight into
     * GameStatusDto.
     */
    @GET("/api/v1/games/{gameId}/status")
    suspend fun getGameStatus(
        @Path("gameId") gameId: String,
    ): GameStatusDto

    /**
     * Remixes come back paged in the same GamePaginationListDto shape as getAiGames.
     */
    @GET("/api/v1/games/{gameId}/remixes")
    suspend fun getGameRemixes(
        @Path("gameId") gameId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<GamePaginationListDto<GameDto>>

    /**
     * The new title travels in the request body, not the path. The reply carries nothing beyond
     * the envelope.
     */
    @PUT("/api/v1/games/{gameId}/title")
    suspend fun updateGameTitle(
        @Path("gameId") gameId: String,
        @Body request: GameTitleRequest,
    ): BaseResponseDto<Unit>

    /**
     * Sends no body, because the id in the path alone names the game to copy. The reply carries a
     * GameDto.
     */
    @POST("/api/v1/games/{gameId}/copy")
    suspend fun copyGame(
        @Path("gameId") gameId: String,
    ): BaseResponseDto<GameDto>

    /**
     * The action is described by the body, so this single path serves every action
     * GameLikeActionRequest can express.
     */
    @POST("/api/v1/games/{gameId}/like")
    suspend fun likeGame(
        @Path("gameId") gameId: String,
        @Body request: GameLikeActionRequest,
    ): BaseResponseDto<GameLikeResponseDto>

    /**
     * Kotlin defaults send async=true and pipeline_version=v3 unless a caller overrides them. The
     * reply is a session start, not a GameDto as remixGame returns.
     */
    @POST("/api/v1/creation/game")
    suspend fun createGame(
        @Query("async") async: String = "true",
        @Query("pipeline_version") pipelineVersion: String = "v3",
        @Body request: CreateGameRequest,
    ): BaseResponseDto<GameCreateSessionStartResponseDto>

    /**
     * Gives the same session-start reply as createGame, but takes templateId in the path and sends
     * no async or pipeline_version parameters.
     */
    @POST("/api/v1/creation/content-templates/{templateId}/create")
    suspend fun createGameByTemplate(
        @Path("templateId") templateId: String,
        @Body request: CreateGameByTemplateRequest,
    ): BaseResponseDto<GameCreateSessionStartResponseDto>

    /**
     * The path carries no id, so the source game must be identified inside RemixGameRequest.
     */
    @POST("/api/v1/creation/game/remix")
    suspend fun remixGame(
        @Body request: RemixGameRequest,
    ): BaseResponseDto<GameDto>

    /**
     * Pages the content-templates path that createGameByTemplate also builds on.
     * getPromptTemplates pages the separate creation/templates path.
     */
    @GET("/api/v1/creation/content-templates")
    suspend fun getGameTemplates(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<GameCatalogPageDto<GameTemplateDto>>

    @GET("/api/v1/creation/content-templates/{id}")
    suspend fun getGameTemplateDetails(
        @Path("id") id: String,
    ): BaseResponseDto<GameTemplateDto>

    @GET("/api/v1/creation/templates")
    suspend fun getPromptTemplates(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<GameCatalogPageDto<RecommendedTemplateDto>>

    /**
     * Takes no paging parameters, yet still returns the GameCatalogPageDto shape.
     */
    @GET("/api/v1/creation/templates/recommended")
    suspend fun getRecommendedTemplates(): BaseResponseDto<GameCatalogPageDto<RecommendedTemplateDto>>

    @GET("/api/v1/creation/ideas")
    suspend fun getCreationIdeas(): BaseResponseDto<CreationIdeasResponseDto>

    /**
     * Returns the same type as getCreationIdeas, but this call is a POST whose body shapes the
     * recommendation.
     */
    @POST("/api/v1/creation/ideas/recommend")
    suspend fun getRecommendedIdeas(
        @Body request: RecommendedIdeasRequest,
    ): BaseResponseDto<CreationIdeasResponseDto>

    /**
     * Type is a required string, so every sound request names one.
     */
    @GET("/api/v1/sounds")
    suspend fun getSounds(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<GameCatalogPageDto<SoundAssetDto>>

    /**
     * A null cursor (the first page) or a null limit leaves that parameter out of the request.
     */
    @GET("/api/v1/creation/game/{gameId}/conversations/cursor")
    suspend fun getConversations(
        @Path("gameId") gameId: String,
        @Query("order") order: String,
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int?,
    ): BaseResponseDto<ConversationCursorPageDto>

    /**
     * Sends no body and gets only the envelope back.
     */
    @POST("/api/v1/creation/game/{gameId}/generation/start")
    suspend fun startGeneration(
        @Path("gameId") gameId: String,
    ): BaseResponseDto<Unit>

    @POST("/api/v1/creation/game/{gameId}/choice")
    suspend fun submitChoice(
        @Path("gameId") gameId: String,
        @Body request: SubmitChoiceRequestDto,
    ): BaseResponseDto<Unit>

    @POST("/api/v1/creation/game/{gameId}/design/regenerate")
    suspend fun regenerateDesign(
        @Path("gameId") gameId: String,
        @Body request: RegenerateDesignRequestDto,
    ): BaseResponseDto<Unit>

    @POST("/api/v1/creation/game/{gameId}/retry")
    suspend fun retryGame(
        @Path("gameId") gameId: String,
        @Body request: RetryGameRequestDto,
    ): BaseResponseDto<Unit>

    /**
     * Unlike retryGame, cancelling returns a GameDto.
     */
    @POST("/api/v1/creation/game/{gameId}/cancel")
    suspend fun cancelGame(
        @Path("gameId") gameId: String,
        @Body request: CancelGameRequestDto,
    ): BaseResponseDto<GameDto>

    @POST("/api/v1/creation/game/{gameId}/publish")
    suspend fun publishGame(
        @Path("gameId") gameId: String,
        @Body request: GamePublishRequest,
    ): BaseResponseDto<GameDto>

    /**
     * Like startGeneration, this sends no body, but it returns a GameDto.
     */
    @POST("/api/v1/creation/game/{gameId}/save-draft")
    suspend fun saveDraft(
        @Path("gameId") gameId: String,
    ): BaseResponseDto<GameDto>

    /**
     * This is the only creation step whose reply carries a dedicated EditTurnResponseDto.
     */
    @POST("/api/v1/creation/game/{gameId}/edit-turn")
    suspend fun editTurn(
        @Path("gameId") gameId: String,
        @Body request: EditTurnRequestDto,
    ): BaseResponseDto<EditTurnResponseDto>

    /**
     * DELETE on the creation path for the game, with no body and only the envelope back.
     */
    @DELETE("/api/v1/creation/game/{gameId}")
    suspend fun deleteGame(
        @Path("gameId") gameId: String,
    ): BaseResponseDto<Unit>

    /**
     * The reply is a GameSharePublishResponseDto rather than the GameDto that publishGame returns.
     */
    @POST("/api/v1/creation/game/{gameId}/share")
    suspend fun sharePublishGame(
        @Path("gameId") gameId: String,
        @Body request: GameSharePublishRequest,
    ): BaseResponseDto<GameSharePublishResponseDto>
}
