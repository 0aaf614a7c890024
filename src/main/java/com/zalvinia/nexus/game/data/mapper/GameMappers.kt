package com.zalvinia.nexus.game.data.mapper

import com.zalvinia.nexus.game.data.dto.AudioMetaDto
import com.zalvinia.nexus.game.data.dto.ConversationCursorPageDto
import com.zalvinia.nexus.game.data.dto.CreateGameByTemplateAssetInput
import com.zalvinia.nexus.game.data.dto.CreateGameByTemplateRequest
import com.zalvinia.nexus.game.data.dto.CreationIdeaDto
import com.zalvinia.nexus.game.data.dto.EditTurnResponseDto
import com.zalvinia.nexus.game.data.dto.GameAuthorDto
import com.zalvinia.nexus.game.data.dto.GameCatalogPageDto
import com.zalvinia.nexus.game.data.dto.GameCreateSessionStartResponseDto
import com.zalvinia.nexus.game.data.dto.GameDto
import com.zalvinia.nexus.game.data.dto.GameLikeResponseDto
import com.zalvinia.nexus.game.data.dto.GamePaginationListDto
import com.zalvinia.nexus.game.data.dto.GameSharePublishResponseDto
import com.zalvinia.nexus.game.data.dto.GameStatusDto
import com.zalvinia.nexus.game.data.dto.GameTemplateAssetRequirementDto
import com.zalvinia.nexus.game.data.dto.GameTemplateDto
import com.zalvinia.nexus.game.data.dto.RecommendedIdeasRequest
import com.zalvinia.nexus.game.data.dto.RecommendedTemplateDto
import com.zalvinia.nexus.game.data.dto.RegenerateDesignAreaDto
import com.zalvinia.nexus.game.data.dto.RegenerateDesignItemDto
import com.zalvinia.nexus.game.data.dto.RegenerateDesignRequestDto
import com.zalvinia.nexus.game.data.dto.SoundAssetDto
import com.zalvinia.nexus.game.domain.model.CatalogPage
import com.zalvinia.nexus.game.domain.model.ConversationItem
import com.zalvinia.nexus.game.domain.model.ConversationPage
import com.zalvinia.nexus.game.domain.model.CoverMedia
import com.zalvinia.nexus.game.domain.model.CreationIdea
import com.zalvinia.nexus.game.domain.model.EditTurnResponse
import com.zalvinia.nexus.game.domain.model.Game
import com.zalvinia.nexus.game.domain.model.GameAuthor
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameCreateSessionStart
import com.zalvinia.nexus.game.domain.model.GameLikeResult
import com.zalvinia.nexus.game.domain.model.GamePage
import com.zalvinia.nexus.game.domain.model.GameSharePublishResult
import com.zalvinia.nexus.game.domain.model.GameStatus
import com.zalvinia.nexus.game.domain.model.GameStatusInfo
import com.zalvinia.nexus.game.domain.model.GameTemplate
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetInput
import com.zalvinia.nexus.game.domain.model.GameTemplateAssetRequirement
import com.zalvinia.nexus.game.domain.model.RecommendedIdeasInput
import com.zalvinia.nexus.game.domain.model.RecommendedTemplate
import com.zalvinia.nexus.game.domain.model.RegenerateDesignAreaInput
import com.zalvinia.nexus.game.domain.model.RegenerateDesignInput
import com.zalvinia.nexus.game.domain.model.RegenerateDesignItemInput
import com.zalvinia.nexus.game.domain.model.SoundAsset

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

fun GamePaginationListDto<GameDto>.toDomain(): GamePage = GamePage(
    list = list.map { it.toDomain() },
    page = page,
    limit = limit,
    total = total,
    hasMore = hasMore,
)

/**
 * Relay, remix and tweaks are reduced to presence flags, so their contents are dropped. The status
 * string is parsed leniently, with null or unknown values becoming UNKNOWN. A missing
 * currentVersion stays null, and a present one is turned into text by toVersionString.
 */
fun GameDto.toDomain(): Game = Game(
    id = id,
    agentGameId = agentGameId,
    status = status.toGameStatus(),
    isFinalStatus = isFinalStatus,
    title = title,
    htmlUrl = htmlUrl,
    coverUrl = coverUrl,
    pkgUrl = pkgUrl,
    sortOrder = sortOrder,
    createdAt = createdAt,
    author = author?.toDomain(),
    isLiked = isLiked,
    isFollowed = isFollowed,
    likesCount = likesCount,
    commentsCount = commentsCount,
    currentVersion = currentVersion?.toVersionString(),
    sharedCount = sharedCount,
    hasRelay = relay != null,
    hasRemix = remix != null,
    isOriginal = isOriginal,
    hasTweaks = tweaks != null,
)

fun GameAuthorDto.toDomain(): GameAuthor = GameAuthor(
    id = id,
    name = name,
    avatar = avatar,
)

/**
 * The status is parsed with the same lenient rules as Game. hasSession is true whenever a session
 * object is present, whatever it contains.
 */
fun GameStatusDto.toDomain(): GameStatusInfo = GameStatusInfo(
    id = id,
    agentGameId = agentGameId,
    userId = userId,
    prompt = prompt,
    status = status.toGameStatus(),
    pipeline = pipeline,
    errorMessage = errorMessage,
    createdAt = createdAt,
    updatedAt = updatedAt,
    hasSession = session != null,
)

fun GameLikeResponseDto.toDomain(): GameLikeResult = GameLikeResult(
    gameId = gameId,
    isLiked = isLiked,
    likesCount = likesCount,
)

fun GameSharePublishResponseDto.toDomain(): GameSharePublishResult = GameSharePublishResult(
    gameId = gameId,
    shareUrl = shareUrl,
    sharedCount = sharedCount,
)

/**
 * hasBlocks only reports whether the blocks field is present. The blocks list keeps elements only
 * when that value is a JSON array. Any other JSON value gives an empty list even though hasBlocks
 * is true.
 */
fun RecommendedTemplateDto.toDomain(): RecommendedTemplate = RecommendedTemplate(
    id = id,
    title = title,
    description = description,
    coverUrl = coverUrl,
    coverMedia = coverMedia?.let { CoverMedia(it.mediaType, it.posterUrl, it.videoUrl) },
    hasBlocks = blocks != null,
    blocks = (blocks as? JsonArray)?.toList().orEmpty(),
)

/**
 * A null assetRequirements becomes an empty list, so the domain model never holds null here.
 */
fun GameTemplateDto.toDomain(): GameTemplate = GameTemplate(
    id = id,
    title = title,
    description = description,
    htmlUrl = htmlUrl,
    coverUrl = coverUrl,
    coverMedia = coverMedia?.let { CoverMedia(it.mediaType, it.posterUrl, it.videoUrl) },
    pkgUrl = pkgUrl,
    assetRequirements = assetRequirements.orEmpty().map { it.toDomain() },
)

fun GameTemplateAssetRequirementDto.toDomain(): GameTemplateAssetRequirement = GameTemplateAssetRequirement(
    assetId = assetId,
    assetUrl = assetUrl,
    coverUrl = coverUrl,
    inputKey = inputKey,
)

fun GameTemplateAssetInput.toDto(): CreateGameByTemplateAssetInput = CreateGameByTemplateAssetInput(
    inputKey = inputKey,
    assetId = assetId,
)

/**
 * Wraps the mapped inputs in their original order. An empty input list produces a request with an
 * empty list.
 */
fun List<GameTemplateAssetInput>.toCreateGameByTemplateRequest(): CreateGameByTemplateRequest =
    CreateGameByTemplateRequest(map { it.toDto() })

/**
 * The messages JSON is re-serialized to a single string for the domain layer. It stays null when
 * the field is absent.
 */
fun GameCreateSessionStartResponseDto.toDomain(): GameCreateSessionStart = GameCreateSessionStart(
    gameId = gameId,
    messagesJson = messages?.let { Json.Default.encodeToString(JsonElement.serializer(), it) },
)

/**
 * Each conversation item is encoded to its own JSON string. The status is trimmed and lowercased,
 * so " Interview " maps to Interview. Null and every other value map to Normal.
 */
fun ConversationCursorPageDto.toDomain(): ConversationPage = ConversationPage(
    list = list.map { item ->
        ConversationItem(Json.Default.encodeToString(JsonElement.serializer(), item))
    },
    nextCursor = nextCursor,
    hasMore = hasMore,
    status = status.toConversationStatus(),
)

fun EditTurnResponseDto.toDomain(): EditTurnResponse = EditTurnResponse(
    gameId = gameId,
    version = version,
)

/**
 * Maps each item, and through it each area, with the per-level toDto mappers below, preserving
 * order.
 */
fun RegenerateDesignInput.toDto(): RegenerateDesignRequestDto = RegenerateDesignRequestDto(
    items = items.map { it.toDto() },
)

fun RegenerateDesignItemInput.toDto(): RegenerateDesignItemDto = RegenerateDesignItemDto(
    imageUrl = imageUrl,
    areas = areas.map { it.toDto() },
    prompt = prompt,
)

fun RegenerateDesignAreaInput.toDto(): RegenerateDesignAreaDto = RegenerateDesignAreaDto(
    type = type,
    x = x,
    y = y,
    width = width,
    height = height,
)

fun CreationIdeaDto.toDomain(): CreationIdea = CreationIdea(
    prompt = prompt,
    type = type,
)

/**
 * Duration, title and thumbnail all become null when audioMeta is absent. The title is reformatted
 * for display by toDisplayTitle.
 */
fun SoundAssetDto.toDomain(): SoundAsset = SoundAsset(
    assetId = assetId,
    assetType = assetType,
    assetUrl = assetUrl,
    mimeType = mimeType,
    fileSize = fileSize,
    duration = audioMeta?.duration,
    title = audioMeta?.toDisplayTitle(),
    thumbnailUrl = audioMeta?.thumbnailUrl,
)

/**
 * The domain blocksJson value is sent unchanged as the request's blocks field.
 */
fun RecommendedIdeasInput.toDto(): RecommendedIdeasRequest = RecommendedIdeasRequest(
    gameId = gameId,
    blocks = blocksJson,
    limit = limit,
)

fun <T, R> GameCatalogPageDto<T>.toDomain(transform: (T) -> R): CatalogPage<R> = CatalogPage(
    items = items.map(transform),
    page = page,
    limit = limit,
    total = total,
    hasMore = hasMore,
)

/**
 * UNKNOWN has no wire form and yields null. Every other status returns its own wireValue.
 */
fun GameStatus.toWireValue(): String? = when (this) {
    GameStatus.UNKNOWN -> null
    else -> wireValue
}

/**
 * Lowercasing makes "COMPLETED" and "completed" map the same way. There is no trimming, so "
 * pending" falls through to UNKNOWN, as do null and any unlisted value such as "queued".
 */
private fun String?.toGameStatus(): GameStatus = when (this?.lowercase()) {
    "pending" -> GameStatus.PENDING
    "generating" -> GameStatus.GENERATING
    "completed" -> GameStatus.COMPLETED
    "failed" -> GameStatus.FAILED
    "cancelled" -> GameStatus.CANCELLED
    "published" -> GameStatus.PUBLISHED
    "deleted" -> GameStatus.DELETED
    else -> GameStatus.UNKNOWN
}

/**
 * Only "interview" is singled out. Every other value, including null, is treated as a normal
 * conversation.
 */
private fun String?.toConversationStatus(): GameConversationStatus = when (this?.trim()?.lowercase()) {
    "interview" -> GameConversationStatus.Interview
    else -> GameConversationStatus.Normal
}

// The version may arrive as a JSON string or as a number.
private fun JsonElement.toVersionString(): String? =
    jsonPrimitive.let { primitive ->
        if (primitive.isString) primitive.contentOrNull else primitive.intOrNull?.toString() ?: primitive.contentOrNull
    }

/**
 * Turns underscores into spaces, drops empty words and capitalises each word. For example,
 * "happy_birthday  song" becomes "happy birthday  song", splits into happy, birthday, an empty
 * word and song, then loses the empty word and joins as "Happy Birthday Song". A null title stays
 * null.
 */
private fun AudioMetaDto.toDisplayTitle(): String? = title?.replace("_", " ")
    ?.split(" ")
    ?.filter { it.isNotBlank() }
    ?.joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
