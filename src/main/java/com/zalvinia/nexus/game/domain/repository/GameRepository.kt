package com.zalvinia.nexus.game.domain.repository

import com.zalvinia.nexus.core.common.AppResult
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
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

/**
 * 游戏领域仓库接口
 */
interface GameRepository {

    // ==================== 创作相关 ====================

    /** 创建游戏 — 提交用户 Blocks 启动 AI 创作流程 */
    suspend fun createGame(blocks: List<JsonElement>, scene: GameCreationScene? = null): AppResult<GameCreateSessionStart>

    /** 基于模板创建游戏 */
    suspend fun createGameByTemplate(
        templateId: String,
        assets: List<GameTemplateAssetInput>,
    ): AppResult<GameCreateSessionStart>

    /** 开始生成 */
    suspend fun startGeneration(gameId: String): AppResult<Unit>

    /** 创建 Remix 游戏 */
    suspend fun remixGame(
        sourceGameId: String,
        assets: List<RemixAssetInput>,
        blocks: List<JsonElement> = emptyList(),
    ): AppResult<String>

    /** 获取创作灵感 */
    suspend fun getCreationIdeas(): AppResult<List<CreationIdea>>

    /** 获取推荐灵感 */
    suspend fun getRecommendedIdeas(input: RecommendedIdeasInput): AppResult<List<CreationIdea>>

    /** 获取推荐模板 */
    suspend fun getRecommendedTemplates(): AppResult<List<RecommendedTemplate>>

    /** 分页获取提示词模板 */
    suspend fun getPromptTemplates(page: Int, limit: Int): AppResult<CatalogPage<RecommendedTemplate>>

    /** 分页获取游戏模板 */
    suspend fun getGameTemplates(page: Int, limit: Int): AppResult<CatalogPage<GameTemplate>>

    /** 获取游戏模板详情 */
    suspend fun getGameTemplateDetails(id: String): AppResult<GameTemplate>

    /** 分页获取音效 */
    suspend fun getSounds(type: String, page: Int, limit: Int): AppResult<CatalogPage<SoundAsset>>

    // ==================== 素材生成 ====================

    /** 生成图片 */
    fun generateImage(
        prompt: String,
        referenceAssetIds: List<String>,
        assetType: String? = null,
    ): Flow<AssetGenEvent>

    /** 生成视频 */
    fun generateVideo(prompt: String, referenceAssetId: String?): Flow<AssetGenEvent>

    // ==================== 事件流 ====================

    /**
     * 监听游戏事件 SSE 流
     *
     * @param gameId 游戏ID
     * @param fullSync 是否全量同步
     * @param lastTimestamp 上一次的时间戳
     */
    fun observeGameEvents(
        gameId: String,
        fullSync: Boolean,
        lastTimestamp: Long,
    ): Flow<GameSseEnvelope>

    // ==================== 交互相关 ====================

    /** 编辑对话轮次 */
    suspend fun editTurn(
        gameId: String,
        messageId: String,
        parentVersion: String,
        blocks: List<JsonElement>,
    ): AppResult<EditTurnResponse>

    /** 提交选择 */
    suspend fun submitChoice(
        gameId: String,
        answers: Map<String, List<String>>,
        decideForMe: Boolean,
    ): AppResult<Unit>

    /** 重新生成 */
    suspend fun retryGame(
        gameId: String,
        parentVersion: String,
        messageId: String,
    ): AppResult<Unit>

    /** 重新设计游戏 */
    suspend fun regenerateDesign(gameId: String, input: RegenerateDesignInput): AppResult<Unit>

    /** 取消生成 */
    suspend fun cancelGame(gameId: String, messageId: String, version: String): AppResult<Game>

    /** 获取对话历史列表 */
    suspend fun getConversations(
        gameId: String,
        orderAsc: Boolean,
        cursor: String?,
        limit: Int?,
    ): AppResult<ConversationPage>

    // ==================== 游戏信息相关 ====================

    /** 获取游戏生成状态 */
    suspend fun getGameStatus(gameId: String): AppResult<GameStatusInfo>

    /** 更新游戏标题 */
    suspend fun updateGameTitle(gameId: String, title: String): AppResult<Unit>

    /** 分页获取 AI 游戏列表 */
    suspend fun getAiGames(page: Int, limit: Int, status: GameStatus? = null): AppResult<GamePage>

    /** 获取游戏详情 */
    suspend fun getGameDetail(gameId: String): AppResult<Game>

    /** 分页获取游戏的 Remix 列表 */
    suspend fun getGameRemixes(gameId: String, page: Int, limit: Int): AppResult<GamePage>

    /** 发布游戏 */
    suspend fun publishGame(gameId: String, version: Int, title: String? = null): AppResult<Game>

    /** 分享发布游戏 */
    suspend fun sharePublishGame(gameId: String, version: Int, title: String? = null): AppResult<GameSharePublishResult>

    /** 复制游戏 */
    suspend fun copyGame(gameId: String): AppResult<Game>

    /** 删除游戏 */
    suspend fun deleteGame(gameId: String): AppResult<Unit>

    /** 保存草稿 */
    suspend fun saveDraft(gameId: String): AppResult<Game>

    /** 点赞或取消点赞 */
    suspend fun likeGame(gameId: String, isLike: Boolean): AppResult<GameLikeResult>

}
