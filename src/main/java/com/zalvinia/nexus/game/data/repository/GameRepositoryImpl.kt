/*
 * Fetches and updates games through GameApi and turns the wire responses into domain models. Most
 * suspend methods hand an API call to requestData, which runs it through safeApiCall on the IO
 * dispatcher and treats a missing data field as an error, or to requestUnit, which ignores the
 * body. mapValue then converts a successful AppResult to the domain type and leaves failures as
 * they are. The streaming methods delegate to the optional SSE data source, move its upstream work
 * onto the IO dispatcher, and return an empty flow when no source was supplied. A successful like
 * or unlike also publishes a change event on the shared AppEventBus.
 */
package com.zalvinia.nexus.game.data.repository

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.GameLikeChangedEvent
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.game.data.api.GameApi
import com.zalvinia.nexus.game.data.api.GameSseDataSource
import com.zalvinia.nexus.game.data.dto.CancelGameRequestDto
import com.zalvinia.nexus.game.data.dto.CreateGameRequest
import com.zalvinia.nexus.game.data.dto.EditTurnRequestDto
import com.zalvinia.nexus.game.data.dto.GameLikeActionRequest
import com.zalvinia.nexus.game.data.dto.GamePublishRequest
import com.zalvinia.nexus.game.data.dto.GameSharePublishData
import com.zalvinia.nexus.game.data.dto.GameSharePublishRequest
import com.zalvinia.nexus.game.data.dto.GameTitleRequest
import com.zalvinia.nexus.game.data.dto.RemixAssetInputDto
import com.zalvinia.nexus.game.data.dto.RemixGameRequest
import com.zalvinia.nexus.game.data.dto.RetryGameRequestDto
import com.zalvinia.nexus.game.data.dto.SubmitChoiceAnswerDto
import com.zalvinia.nexus.game.data.dto.SubmitChoiceRequestDto
import com.zalvinia.nexus.game.data.mapper.toCreateGameByTemplateRequest
import com.zalvinia.nexus.game.data.mapper.toDomain
import com.zalvinia.nexus.game.data.mapper.toDto
import com.zalvinia.nexus.game.data.mapper.toWireValue
import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.model.CatalogPage
import com.zalvinia.nexus.game.domain.model.ConversationPage
import com.zalvinia.nexus.game.domain.model.CreationIdea
import com.zalvinia.nexus.game.domain.model.EditTurnResponse
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameCreationScene
import com.zalvinia.nexus.game.domain.model.GameLikeResult
import com.zalvinia.nexus.game.domain.model.GamePage
import com.zalvinia.nexus.game.domain.model.GameSharePublishResult
import com.zalvinia.nexus.game.domain.model.GameSseEnvelope
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.model.GameStatusInfo
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.game.domain.model.RecommendedIdeasInput
import com.zalvinia.nexus.game.domain.model.RecommendedTemplate
import com.zalvinia.nexus.game.domain.model.RegenerateDesignInput
import com.zalvinia.nexus.game.domain.model.RemixAssetInput
import com.zalvinia.nexus.game.domain.model.SoundAsset
import com.zalvinia.nexus.game.domain.repository.GameRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

/**
 * api is internal rather than private so that other classes in this module, such as LikeGameBlock,
 * can reach it. sseDataSource defaults to null, and in that case every streaming method returns an
 * empty flow that completes at once with no events.
 */
class GameRepositoryImpl(
    internal val api: GameApi,
    private val dispatchers: AppDispatchers,
    private val sseDataSource: GameSseDataSource? = null,
) : GameRepository {

    /**
     * A null status is passed through as null; only a non-null status is converted with
     * toWireValue.
     */
    override suspend fun getAiGames(
        page: Int,
        limit: Int,
        status: GameStatus?,
    ): AppResult<GamePage> = requestData {
        api.getAiGames(
            page = page,
            limit = limit,
            status = status?.toWireValue(),
        )
    }.mapValue { it.toDomain() }

    override suspend fun getGameDetail(gameId: String): AppResult<Game> = requestData {
        api.getGameDetail(gameId)
    }.mapValue { it.toDomain() }

    /**
     * This calls safeApiCall directly and maps the API's return value as a whole, so the null-data
     * check that requestData performs does not apply here.
     */
    override suspend fun getGameStatus(gameId: String): AppResult<GameStatusInfo> = safeApiCall(dispatchers.io) {
        api.getGameStatus(gameId).toDomain()
    }

    override suspend fun likeGame(
        gameId: String,
        isLike: Boolean,
    ): AppResult<GameLikeResult> {
        // These are the wire strings for the toggle action; the game id goes in the path.
        val action = if (isLike) "like" else "unlike"
        // Runs to completion even if the caller is cancelled, so the like state stays in sync.
        return withContext(NonCancellable) {
            // The event below is emitted inside the same NonCancellable block, so it is still
            // published when the caller is cancelled after the request has started.
            requestData {
                api.likeGame(gameId, GameLikeActionRequest(action = action))
            }.mapValue { it.toDomain() }.also { result ->
                if (result is AppResult.Success) {
                    // The event carries the id, liked flag and count returned by the server, not
                    // the arguments, so listeners see the server's like count.
                    AppEventBus.emitLike(
                        GameLikeChangedEvent(
                            gameId = result.value.gameId,
                            isLiked = result.value.isLiked,
                            likesCount = result.value.likesCount,
                        ),
                    )
                }
            }
        }
    }

    override suspend fun copyGame(gameId: String): AppResult<Game> = requestData {
        api.copyGame(gameId)
    }.mapValue { it.toDomain() }

    override suspend fun getGameRemixes(gameId: String, page: Int, limit: Int): AppResult<GamePage> = requestData {
        api.getGameRemixes(gameId, page, limit)
    }.mapValue { it.toDomain() }

    /**
     * version and title go in the request body, and a null title is sent as null.
     */
    override suspend fun publishGame(gameId: String, version: Int, title: String?): AppResult<Game> = requestData {
        api.publishGame(gameId, GamePublishRequest(version = version, title = title))
    }.mapValue { it.toDomain() }

    override suspend fun sharePublishGame(gameId: String, version: Int, title: String?): AppResult<GameSharePublishResult> =
        requestData {
            // The scene is fixed to "post" for this call, and version and title are nested
            // inside the data object.
            api.sharePublishGame(
                gameId,
                GameSharePublishRequest(
                    scene = "post",
                    data = GameSharePublishData(version = version, title = title),
                ),
            )
        }.mapValue { it.toDomain() }

    override suspend fun updateGameTitle(gameId: String, title: String): AppResult<Unit> = requestUnit {
        api.updateGameTitle(gameId, GameTitleRequest(title = title))
    }

    override suspend fun saveDraft(gameId: String): AppResult<Game> = requestData {
        api.saveDraft(gameId)
    }.mapValue { it.toDomain() }

    override suspend fun deleteGame(gameId: String): AppResult<Unit> = requestUnit {
        api.deleteGame(gameId)
    }

    /**
     * Only the page's items are kept, and the paging fields of the response are dropped; compare
     * getPromptTemplates, which keeps them.
     */
    override suspend fun getRecommendedTemplates(): AppResult<List<RecommendedTemplate>> = requestData {
        api.getRecommendedTemplates()
    }.mapValue { page -> page.items.map { it.toDomain() } }

    override suspend fun getPromptTemplates(page: Int, limit: Int): AppResult<CatalogPage<RecommendedTemplate>> = requestData {
        api.getPromptTemplates(page, limit)
    }.mapValue { it.toDomain { dto -> dto.toDomain() } }

    override suspend fun getGameTemplates(page: Int, limit: Int): AppResult<CatalogPage<GameTemplate>> = requestData {
        api.getGameTemplates(page, limit)
    }.mapValue { it.toDomain { dto -> dto.toDomain() } }

    override suspend fun getGameTemplateDetails(id: String): AppResult<GameTemplate> = requestData {
        api.getGameTemplateDetails(id)
    }.mapValue { it.toDomain() }

    override suspend fun createGameByTemplate(
        templateId: String,
        assets: List<GameTemplateAssetInput>,
    ): AppResult<GameCreateSessionStart> = requestData {
        api.createGameByTemplate(templateId, assets.toCreateGameByTemplateRequest())
    }.mapValue { it.toDomain() }

    override suspend fun createGame(
        blocks: List<JsonElement>,
        scene: GameCreationScene?,
    ): AppResult<GameCreateSessionStart> = requestData {
        // A null scene is placed in the request unchanged.
        api.createGame(request = CreateGameRequest(scene = scene, blocks = blocks))
    }.mapValue { it.toDomain() }

    override suspend fun remixGame(
        sourceGameId: String,
        assets: List<RemixAssetInput>,
        blocks: List<JsonElement>,
    ): AppResult<String> {
        // Assets are keyed by slot, and associate keeps the last input for a repeated slot: two
        // inputs with slot "bg" send only the second. An empty asset list becomes null rather than
        // an empty map.
        val assetMapping = assets.associate { input ->
            input.slot to RemixAssetInputDto(
                assetId = input.assetId,
                assetUrl = input.assetUrl,
                coverUrl = input.coverUrl,
            )
        }.takeIf { it.isNotEmpty() }
        // An empty blocks list is also sent as null. Only the new game's id is returned.
        return requestData {
            api.remixGame(
                RemixGameRequest(
                    sourceGameId = sourceGameId,
                    assets = assetMapping,
                    blocks = blocks.takeIf { it.isNotEmpty() },
                ),
            )
        }.mapValue { it.id }
    }

    override suspend fun getConversations(
        gameId: String,
        orderAsc: Boolean,
        cursor: String?,
        limit: Int?,
    ): AppResult<ConversationPage> = requestData {
        // orderAsc true sends "asc" and false sends "desc". cursor and limit are passed as given.
        api.getConversations(gameId, if (orderAsc) "asc" else "desc", cursor, limit)
    }.mapValue { it.toDomain() }

    /**
     * flowOn moves only the upstream SSE work to the IO dispatcher, and the collector keeps its
     * own context. generateImage and generateVideo below follow the same pattern.
     */
    override fun observeGameEvents(
        gameId: String,
        fullSync: Boolean,
        lastTimestamp: Long,
    ): Flow<GameSseEnvelope> = sseDataSource
        ?.gameEvents(gameId, fullSync, lastTimestamp)
        ?.flowOn(dispatchers.io)
        ?: emptyFlow()

    override fun generateImage(
        prompt: String,
        referenceAssetIds: List<String>,
        assetType: String?,
    ): Flow<AssetGenEvent> = sseDataSource
        ?.generateImage(prompt, referenceAssetIds, assetType)
        ?.flowOn(dispatchers.io)
        ?: emptyFlow()

    override fun generateVideo(
        prompt: String,
        referenceAssetId: String?,
    ): Flow<AssetGenEvent> = sseDataSource
        ?.generateVideo(prompt, referenceAssetId)
        ?.flowOn(dispatchers.io)
        ?: emptyFlow()

    override suspend fun editTurn(
        gameId: String,
        messageId: String,
        parentVersion: String,
        blocks: List<JsonElement>,
    ): AppResult<EditTurnResponse> = safeApiCall(dispatchers.io) {
        val response = api.editTurn(
            gameId = gameId,
            request = EditTurnRequestDto(
                messageId = messageId,
                parentVersion = parentVersion,
                blocks = blocks,
            ),
        )

        // A null data field is not always a failure here. If data is null and the message is
        // non-blank, for example "busy", the exception becomes a failure through safeApiCall. If
        // data is null and the message is null or blank, the call succeeds with an
        // EditTurnResponse whose gameId and version are both null.
        if (response.data == null && !response.message.isNullOrBlank()) {
            throw IllegalStateException(response.message)
        }

        response.data?.toDomain() ?: EditTurnResponse(gameId = null, version = null)
    }

    override suspend fun submitChoice(
        gameId: String,
        answers: Map<String, List<String>>,
        decideForMe: Boolean,
    ): AppResult<Unit> {
        // Each map entry becomes one answer DTO. For example, {"q1": ["a", "b"]} gives question
        // "q1" with answers ["a", "b"]. An empty map gives an empty answers list, and decideForMe
        // is sent either way. The mapping runs before requestUnit, on the caller's dispatcher.
        val request = SubmitChoiceRequestDto(
            answers = answers.map { (questionId, selectedOptions) ->
                SubmitChoiceAnswerDto(
                    question = questionId,
                    answers = selectedOptions,
                )
            },
            decideForMe = decideForMe,
        )
        return requestUnit {
            api.submitChoice(
                gameId = gameId,
                request = request,
            )
        }
    }

    override suspend fun regenerateDesign(
        gameId: String,
        input: RegenerateDesignInput,
    ): AppResult<Unit> = requestUnit {
        api.regenerateDesign(gameId, input.toDto())
    }

    override suspend fun startGeneration(gameId: String): AppResult<Unit> = requestUnit {
        api.startGeneration(gameId)
    }

    override suspend fun retryGame(
        gameId: String,
        parentVersion: String,
        messageId: String,
    ): AppResult<Unit> = requestUnit {
        api.retryGame(
            gameId = gameId,
            request = RetryGameRequestDto(
                parentVersion = parentVersion,
                messageId = messageId,
            )
        )
    }

    /**
     * Unlike retryGame, this returns the game as mapped from the response body.
     */
    override suspend fun cancelGame(
        gameId: String,
        messageId: String,
        version: String,
    ): AppResult<Game> = requestData {
        api.cancelGame(
            gameId = gameId,
            request = CancelGameRequestDto(
                messageId = messageId,
                version = version,
            )
        )
    }.mapValue { it.toDomain() }

    /**
     * Only the items are kept; any other fields of the response are dropped.
     */
    override suspend fun getCreationIdeas(): AppResult<List<CreationIdea>> = requestData {
        api.getCreationIdeas()
    }.mapValue { response -> response.items.map { it.toDomain() } }

    override suspend fun getRecommendedIdeas(input: RecommendedIdeasInput): AppResult<List<CreationIdea>> = requestData {
        api.getRecommendedIdeas(input.toDto())
    }.mapValue { response -> response.items.map { it.toDomain() } }

    override suspend fun getSounds(type: String, page: Int, limit: Int): AppResult<CatalogPage<SoundAsset>> = requestData {
        api.getSounds(type, page, limit)
    }.mapValue { it.toDomain { dto -> dto.toDomain() } }

    // Unwraps the response body on the IO dispatcher; a missing body fails with the server message.
    private suspend fun <T> requestData(
        request: suspend () -> BaseResponseDto<T>,
    ): AppResult<T> = safeApiCall(dispatcher = dispatchers.io) {
        val response = request()
        // Only a null data field fails. Any non-null value is returned, including an empty list.
        response.data ?: throw IllegalStateException(response.message)
    }

    /**
     * Only an exception thrown by the call produces a failure; the response's data and message are
     * never read.
     */
    private suspend fun requestUnit(
        request: suspend () -> BaseResponseDto<Unit>,
    ): AppResult<Unit> = safeApiCall(dispatcher = dispatchers.io) {
        request()
        Unit
    }

    /**
     * The type parameter changes, so a failure is rebuilt with the same error. Because this is
     * inline and runs after safeApiCall has returned, an exception thrown by transform is not
     * turned into a Failure and propagates out of the repository method.
     */
    private inline fun <T, R> AppResult<T>.mapValue(transform: (T) -> R): AppResult<R> = when (this) {
        is AppResult.Success -> AppResult.Success(transform(value))
        is AppResult.Failure -> AppResult.Failure(error)
    }
}
