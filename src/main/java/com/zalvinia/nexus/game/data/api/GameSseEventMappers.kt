/*
 * Converts raw server-sent events from the game stream into domain events by two separate routes.
 * toAssetGenEvent reads the payload as a loose JSON tree and picks fields by hand, so a missing
 * field drops only that field or asset. toGameSseEnvelope instead decodes a typed envelope DTO
 * chosen by the SSE event name and keeps the envelope's code and message. Both return null for
 * anything they cannot read or do not recognise, leaving the caller to skip the frame rather than
 * fail the stream, and all parsing goes through the shared catnipsJson instance.
 */
package com.zalvinia.nexus.game.data.api

import com.zalvinia.nexus.core.network.SseEventData
import com.zalvinia.nexus.core.network.catnipsJson
import com.zalvinia.nexus.game.data.dto.GameSseContentReadyDto
import com.zalvinia.nexus.game.data.dto.GameSseConversationStatusDto
import com.zalvinia.nexus.game.data.dto.GameSseDoneDto
import com.zalvinia.nexus.game.data.dto.GameSseEnvelopeDto
import com.zalvinia.nexus.game.data.dto.GameSseErrorDto
import com.zalvinia.nexus.game.data.dto.GameSseSessionStartedDto
import com.zalvinia.nexus.game.data.mapper.toDomain
import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.model.ConversationItem
import com.zalvinia.nexus.game.domain.model.GameConversationStatus
import com.zalvinia.nexus.game.domain.model.GameSseEnvelope
import com.zalvinia.nexus.game.domain.model.GameSseEvent
import com.zalvinia.nexus.game.domain.model.GeneratedAsset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/**
 * Any decode failure, including malformed JSON, yields null so the caller treats the event as
 * ignorable.
 */
private inline fun <reified T> decodeEnvelope(rawData: String): GameSseEnvelopeDto<T>? =
    runCatching {
        // The reified T selects its serializer, which is wrapped in the generic envelope
        // serializer; a type with no serializer also ends up as null through runCatching.
        catnipsJson.decodeFromString(
            deserializer = GameSseEnvelopeDto.serializer(catnipsJson.serializersModule.serializer<T>()),
            string = rawData,
        )
    }.getOrNull()

/**
 * Passes the envelope's code and message through unchanged, so the caller supplies only the
 * payload-to-event mapping.
 */
private fun <T> GameSseEnvelopeDto<T>.toDomainEvent(
    transform: (T) -> GameSseEvent,
): GameSseEnvelope? {
    // An envelope whose data is null is dropped, since every domain event here needs a payload.
    val value = data ?: return null
    return GameSseEnvelope(
        code = code,
        message = message,
        event = transform(value),
    )
}

/**
 * Produces asset-generation events from one SSE frame; null means the frame had no data, was not a
 * JSON object, or named an event type not listed below.
 */
internal fun SseEventData.toAssetGenEvent(): AssetGenEvent? {
    // Keepalive is decided from the event name alone, before any payload parsing, so it needs no
    // data.
    if (event == "keepalive") return AssetGenEvent.Keepalive
    // Apart from keepalive, a frame without data is ignored.
    val raw = data ?: return null
    // Parsing that fails, or JSON whose root is an array or primitive, gives null, because
    // jsonObject throws for anything that is not an object.
    val root = runCatching { catnipsJson.parseToJsonElement(raw).jsonObject }.getOrNull()
        ?: return null
    // When the payload has no object under "data", the root itself is read as the payload, so both
    // wrapped and bare messages are accepted.
    val dataObj = root["data"]?.let { runCatching { it.jsonObject }.getOrNull() } ?: root
    // An "event" field inside the payload takes precedence over the SSE event name; the name is
    // only the fallback.
    val eventType = dataObj["event"]?.jsonPrimitive?.contentOrNull ?: event
    // Three names all start a task and map to TaskCreated, whose asset_id may be null.
    return when (eventType) {
        "keepalive" -> AssetGenEvent.Keepalive
        "done" -> AssetGenEvent.Done
        "task_created", "task_submitted", "session_started" -> AssetGenEvent.TaskCreated(
            assetId = dataObj["asset_id"]?.jsonPrimitive?.contentOrNull,
        )
        "content_ready" -> {
            // Assets missing an id or URL are dropped rather than failing the event, so a
            // ContentReady may carry an empty list.
            val assets = (dataObj["assets"] as? JsonArray).orEmpty().mapNotNull { assetElement ->
                val assetObj = runCatching { assetElement.jsonObject }.getOrNull() ?: return@mapNotNull null
                val assetId = assetObj["asset_id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                val assetUrl = assetObj["asset_url"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
                // Missing MIME or asset types become empty strings, so the video checks below
                // simply come out false instead of throwing.
                val mimeType = assetObj["mime_type"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val assetType = assetObj["asset_type"]?.jsonPrimitive?.contentOrNull.orEmpty()
                // Either signal marks a video: a "video/" MIME prefix, or an asset_type of
                // "ai_video" when the MIME type is absent.
                val isVideo = mimeType.startsWith("video/") || assetType == "ai_video"
                // The first key wins even if its value is not an object; then videoMeta is null
                // and the other key is not tried.
                val videoMeta = (assetObj["video_meta"] ?: assetObj["ai_video_meta"])
                    ?.let { runCatching { it.jsonObject }.getOrNull() }
                // Thumbnail and duration are read whenever the video meta object is present,
                // independent of isVideo.
                val thumbnailUrl = videoMeta?.get("thumbnail_url")?.jsonPrimitive?.contentOrNull
                // Duration is parsed as a double and truncated toward zero, e.g. "12.9" gives 12;
                // a non-numeric value gives null.
                val durationSeconds = videoMeta?.get("duration")?.jsonPrimitive?.contentOrNull
                    ?.toDoubleOrNull()
                    ?.toInt()
                // Image meta follows the same first-key-wins rule, so a non-object ai_image_meta
                // hides photo_meta.
                val imageMeta = (assetObj["ai_image_meta"] ?: assetObj["photo_meta"])
                    ?.let { runCatching { it.jsonObject }.getOrNull() }
                val subType = imageMeta?.get("sub_type")?.jsonPrimitive?.contentOrNull
                GeneratedAsset(
                    assetId = assetId,
                    assetUrl = assetUrl,
                    thumbnailUrl = thumbnailUrl,
                    isVideo = isVideo,
                    subType = subType,
                    duration = durationSeconds,
                )
            }
            // Assets keep their order from the JSON array, minus the dropped entries.
            AssetGenEvent.ContentReady(assets = assets)
        }
        "error" -> AssetGenEvent.Error(message = dataObj["message"]?.jsonPrimitive?.contentOrNull)
        else -> null
    }
}

/**
 * Lets a missing or non-array "assets" field be iterated as an empty list.
 */
private fun JsonArray?.orEmpty(): List<JsonElement> =
    this ?: emptyList()

/**
 * 将 [SseEventData] 转换为带 envelope 的 [GameSseEvent]。
 * 返回 null 代表该事件应忽略。
 */
fun SseEventData.toGameSseEnvelope(): GameSseEnvelope? {
    // Unlike toAssetGenEvent, the event type here comes only from the SSE event name; fields
    // inside the payload never change which decoder runs.
    val rawData = data
    // Without data only keepalive is meaningful; every other event name is ignored.
    if (rawData == null) {
        return if (event == "keepalive") {
            // This envelope is the same one built for keepalive frames that do carry data, so data
            // presence makes no difference for keepalive.
            GameSseEnvelope(
                code = 1500,
                message = null,
                event = GameSseEvent.Keepalive,
            )
        } else {
            null
        }
    }

    // Each branch decodes its own DTO inside an envelope; a decode failure or a null data field
    // turns the whole event into null.
    return when (event) {
        "session_started" -> decodeEnvelope<GameSseSessionStartedDto>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.SessionStarted(gameId = payload.gameId)
        }

        "conversation_status" -> {
            // The wrapped form is tried first; if it fails or has no data, the raw body is decoded
            // as a bare status.
            decodeEnvelope<GameSseConversationStatusDto>(rawData)?.toDomainEvent { payload ->
                GameSseEvent.ConversationStatusChanged(status = payload.toDomain())
            } ?: run {
                // This return leaves toGameSseEnvelope with null, not just the run block, because
                // run is inline.
                val payload = runCatching {
                    catnipsJson.decodeFromString(
                        deserializer = GameSseConversationStatusDto.serializer(),
                        string = rawData,
                    )
                }.getOrNull() ?: return null
                // The bare form has no envelope of its own, so code 1003 and a null message are
                // filled in.
                GameSseEnvelope(
                    code = 1003,
                    message = null,
                    event = GameSseEvent.ConversationStatusChanged(status = payload.toDomain()),
                )
            }
        }

        "message" -> decodeEnvelope<kotlinx.serialization.json.JsonElement>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.Message(item = ConversationItem(rawJson = catnipsJson.encodeToString(kotlinx.serialization.json.JsonElement.serializer(), payload)))
        }

        "content_ready" -> decodeEnvelope<GameSseContentReadyDto>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.ContentReady(
                messageId = payload.messageId,
                gameId = payload.gameId,
                game = payload.gameDetail?.toDomain(),
            )
        }

        "game_cancelled" -> decodeEnvelope<kotlinx.serialization.json.JsonElement>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.Cancelled(item = ConversationItem(rawJson = catnipsJson.encodeToString(kotlinx.serialization.json.JsonElement.serializer(), payload)))
        }

        "done" -> decodeEnvelope<GameSseDoneDto>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.Done(finalCode = payload.finalCode)
        }

        "error" -> decodeEnvelope<GameSseErrorDto>(rawData)?.toDomainEvent { payload ->
            GameSseEvent.Error(message = payload.message, messageId = payload.messageId)
        }

        "keepalive" -> GameSseEnvelope(
            code = 1500,
            message = null,
            event = GameSseEvent.Keepalive,
        )

        else -> null
    }
}

/**
 * e.g. " Interview " and "INTERVIEW" both give Interview, while "normal", an empty string or a
 * missing status give Normal.
 */
private fun GameSseConversationStatusDto.toDomain(): GameConversationStatus {
    // Matching is trimmed and case-insensitive; anything other than "interview", including null,
    // maps to Normal.
    return when (status?.trim()?.lowercase()) {
        "interview" -> GameConversationStatus.Interview
        else -> GameConversationStatus.Normal
    }
}
