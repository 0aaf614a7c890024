package com.zalvinia.nexus.notifications.data.mapper

import com.zalvinia.nexus.notifications.data.dto.MsgReadResponseDto
import com.zalvinia.nexus.notifications.data.dto.MsgSummaryDto
import com.zalvinia.nexus.notifications.data.dto.NotificationActorDto
import com.zalvinia.nexus.notifications.data.dto.NotificationDataDto
import com.zalvinia.nexus.notifications.data.dto.NotificationDto
import com.zalvinia.nexus.notifications.data.dto.NotificationPostDto
import com.zalvinia.nexus.notifications.domain.model.MsgReadResponse
import com.zalvinia.nexus.notifications.domain.model.MsgSummary
import com.zalvinia.nexus.notifications.domain.model.NotificationActor
import com.zalvinia.nexus.notifications.domain.model.NotificationData
import com.zalvinia.nexus.notifications.domain.model.NotificationItem
import com.zalvinia.nexus.notifications.domain.model.NotificationPost
import com.zalvinia.nexus.notifications.domain.model.NotificationType

/**
 * Every count is copied as it is; absent ones already read as 0 in the DTO.
 */
fun MsgSummaryDto.toDomain(): MsgSummary = MsgSummary(
    all = all,
    main = main,
    likes = likes,
    comments = comments,
    followers = followers
)

fun MsgReadResponseDto.toDomain(): MsgReadResponse = MsgReadResponse(updated = updated)

/**
 * The nested actor, post and data are mapped only when present and otherwise stay null; isRead and
 * createdAt are copied unchanged.
 */
internal fun NotificationDto.toDomain(): NotificationItem = NotificationItem(
    id = id,
    type = type.toNotificationType(),
    title = title,
    actionTitle = actionTitle,
    content = content,
    isRead = isRead,
    actor = actor?.toDomain(),
    post = post?.toDomain(),
    data = data?.toDomain(),
    createdAt = createdAt
)

internal fun NotificationActorDto.toDomain(): NotificationActor = NotificationActor(
    id = id,
    username = username,
    avatarUrl = avatarUrl,
    isFollowing = isFollowing
)

internal fun NotificationPostDto.toDomain(): NotificationPost = NotificationPost(
    id = id,
    coverUrl = coverUrl,
    type = type,
    status = status
)

internal fun NotificationDataDto.toDomain(): NotificationData = NotificationData(
    hasRedDot = hasRedDot,
    commentId = commentId,
    gameId = gameId,
    anchorRelayId = anchorRelayId
)

// Unrecognised raw values map to Unknown.
private fun String.toNotificationType(): NotificationType =
    NotificationType.entries.firstOrNull { it.rawValue == this } ?: NotificationType.Unknown
