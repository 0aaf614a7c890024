/*
 * Models the events of an asset generation stream: a created task, ready assets, keepalives,
 * completion and errors.
 */
package com.zalvinia.nexus.game.domain.model

sealed interface AssetGenEvent {
    data class TaskCreated(val assetId: String?) : AssetGenEvent
    data class ContentReady(val assets: List<GeneratedAsset>) : AssetGenEvent
    data object Keepalive : AssetGenEvent
    data object Done : AssetGenEvent
    data class Error(val message: String?) : AssetGenEvent
}
