/*
 * Turns server-sent event streams into typed flows, either a game's event feed or image and video
 * generation started by a JSON prompt; events the converters map to null are dropped.
 */
package com.zalvinia.nexus.game.data.api

import com.zalvinia.nexus.core.network.SseClient
import com.zalvinia.nexus.game.domain.model.AssetGenEvent
import com.zalvinia.nexus.game.domain.model.GameSseEnvelope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class GameSseDataSource(
    private val sseClient: SseClient,
) {
    /**
     * Both parameters go as strings, so fullSync becomes "true" or "false" and lastTimestamp its
     * decimal digits.
     */
    fun gameEvents(gameId: String, fullSync: Boolean, lastTimestamp: Long): Flow<GameSseEnvelope> =
        sseClient.stream(
            "/gateway/api/v1/creation/game/$gameId/events",
            mapOf(
                "last_timestamp" to lastTimestamp.toString(),
                "full_sync" to if (fullSync) "true" else "false",
            ),
        ).mapNotNull { it.toGameSseEnvelope() }

    fun generateImage(prompt: String, referenceAssetIds: List<String>, assetType: String? = null): Flow<AssetGenEvent> {
        val body = buildJsonObject {
            put("prompt", prompt)
            // An empty list leaves the key out; ["a","b"] is sent as "asset_ids":["a","b"].
            if (referenceAssetIds.isNotEmpty()) {
                put("asset_ids", JsonArray(referenceAssetIds.map { JsonPrimitive(it) }))
            }
            (assetType?.takeIf { it.isNotBlank() })?.let { put("asset_type", it) }
        }
        return sseClient.streamPost("/api/v1/ai/image/generate", body.toString()).mapNotNull { it.toAssetGenEvent() }
    }

    fun generateVideo(prompt: String, referenceAssetId: String?): Flow<AssetGenEvent> {
        val body = buildJsonObject {
            put("prompt", prompt)
            // The same rule holds for the single reference id: null or blank means no asset_id
            // key.
            referenceAssetId?.takeIf { it.isNotBlank() }?.let { put("asset_id", it) }
        }
        return sseClient.streamPost("/api/v1/ai/video/generate", body.toString()).mapNotNull { it.toAssetGenEvent() }
    }
}
