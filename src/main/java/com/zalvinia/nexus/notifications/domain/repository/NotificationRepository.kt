/*
 * Domain contract for notifications: paged listing by scene, the per-scene unread summary, marking
 * messages read, clearing a scene's red dot and deleting one message, each returning an AppResult.
 */
package com.zalvinia.nexus.notifications.domain.repository

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.notifications.domain.model.MsgReadResponse
import com.zalvinia.nexus.notifications.domain.model.MsgScene
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.users.domain.model.Page

interface NotificationRepository {
    /**
     * MsgScene.All sends no scene, so every notification is listed.
     */
    suspend fun getMessages(page: Int, limit: Int, scene: MsgScene): AppResult<Page<NotificationItem>>
    suspend fun getMsgSummary(): AppResult<MsgSummary>
    /**
     * Takes several ids in one call; the result carries the server's updated value.
     */
    suspend fun markAsRead(messageIds: List<String>): AppResult<MsgReadResponse>
    suspend fun clearRedDot(scene: MsgScene): AppResult<Unit>
    suspend fun deleteMsg(id: String): AppResult<Unit>
}
