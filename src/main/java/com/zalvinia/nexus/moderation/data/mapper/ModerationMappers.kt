/*
 * Extension functions turn moderation DTOs into domain models by copying each field by name, with
 * no checks or conversion between the two layers.
 */
package com.zalvinia.nexus.moderation.data.mapper

import com.zalvinia.nexus.moderation.data.dto.BlockedUserDto
import com.zalvinia.nexus.moderation.data.dto.ReportReasonDto
import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.domain.model.ReportReason

fun ReportReasonDto.toDomain(): ReportReason = ReportReason(reasonCode = reasonCode, description = description)

/**
 * The four values go over as they are, so the blockedAt value reaches BlockedUser unchanged.
 */
fun BlockedUserDto.toDomain(): BlockedUser =
    BlockedUser(userId = userId, username = username, avatarUrl = avatarUrl, blockedAt = blockedAt)
