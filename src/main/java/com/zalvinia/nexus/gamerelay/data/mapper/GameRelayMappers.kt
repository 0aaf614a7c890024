package com.zalvinia.nexus.gamerelay.data.mapper

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayDetailsDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayDetailsTargetGameDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayItemButtonDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayItemDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayParticipantDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayTurnDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayTurnStateDto
import com.zalvinia.nexus.gamerelay.data.dto.GameRelayViewerParticipationDto
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayDetails
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayDetailsTargetGame
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayItem
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayItemButton
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayParticipant
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayParticipantPage
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayTurn
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayTurnState
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayType
import com.zalvinia.nexus.gamerelay.domain.model.GameRelayViewerParticipation

/**
 * The relay type is resolved from its raw string, so an unrecognised value becomes
 * GameRelayType.Unknown rather than failing; turns keep their received order.
 */
fun GameRelayDetailsDto.toDomain(): GameRelayDetails {
    return GameRelayDetails(
        relayId = relayId,
        relayType = relayType.toRelayType(),
        gameId = gameId,
        lastActiveTurnId = lastActiveTurnId,
        turns = turns.map(GameRelayTurnDto::toDomain)
    )
}

/**
 * Scalar fields such as state and stateId are copied as given; only creator and targetGame are
 * converted, and each stays null when absent.
 */
fun GameRelayTurnDto.toDomain(): GameRelayTurn {
    return GameRelayTurn(
        turnId = turnId,
        parentTurnId = parentTurnId,
        turnIndex = turnIndex,
        creator = creator?.toDomain(),
        createdAt = createdAt,
        state = state,
        stateId = stateId,
        coverUrl = coverUrl,
        htmlUrl = htmlUrl,
        targetGame = targetGame?.toDomain(),
        displayStatus = displayStatus,
        hasChild = hasChild,
        nextTurnId = nextTurnId,
        canAppend = canAppend
    )
}

fun GameRelayDetailsTargetGameDto.toDomain(): GameRelayDetailsTargetGame {
    return GameRelayDetailsTargetGame(id = id, status = status)
}

/**
 * The safe call on participants keeps a null list null and an empty list empty, so callers can
 * still tell the two apart.
 */
fun GameRelayItemDto.toDomain(): GameRelayItem {
    return GameRelayItem(
        id = id,
        gameId = gameId,
        title = title,
        relayType = relayType.toRelayType(),
        rotation = rotation,
        starter = starter?.toDomain(),
        createdAt = createdAt,
        latestTurnId = latestTurnId,
        latestCoverUrl = latestCoverUrl,
        latestHtmlUrl = latestHtmlUrl,
        turnCount = turnCount,
        participantCount = participantCount,
        participants = participants?.map(GameRelayParticipantDto::toDomain),
        button = button?.toDomain(),
        viewerParticipation = viewerParticipation?.toDomain()
    )
}

fun GameRelayItemButtonDto.toDomain(): GameRelayItemButton {
    return GameRelayItemButton(
        avatarUrl = avatarUrl,
        content = content,
        type = type
    )
}

fun GameRelayViewerParticipationDto.toDomain(): GameRelayViewerParticipation {
    return GameRelayViewerParticipation(
        hasJoined = hasJoined,
        latestTurnId = latestTurnId,
        latestJoinedAt = latestJoinedAt
    )
}

fun GameRelayParticipantDto.toDomain(): GameRelayParticipant {
    return GameRelayParticipant(
        id = id,
        name = name,
        avatar = avatar
    )
}

fun GameRelayTurnStateDto.toDomain(): GameRelayTurnState {
    return GameRelayTurnState(
        stateId = stateId,
        stateHash = stateHash,
        status = status,
        boundRelayId = boundRelayId,
        boundTurnId = boundTurnId,
        createdAt = createdAt,
        expiresAt = expiresAt
    )
}

/**
 * Page metadata is copied as received; only items are converted, one participant at a time, in
 * their original order.
 */
fun BasePaginationDto<GameRelayParticipantDto>.toParticipantPage(): GameRelayParticipantPage {
    return GameRelayParticipantPage(
        items = items.map(GameRelayParticipantDto::toDomain),
        page = page,
        limit = limit,
        total = total,
        hasMore = hasMore
    )
}

/**
 * Uses exact, case-sensitive equality against rawValue and takes the first match, so a string
 * differing from a known value only in letter case maps to Unknown.
 */
fun String.toRelayType(): GameRelayType {
    return GameRelayType.entries.firstOrNull { it.rawValue == this } ?: GameRelayType.Unknown
}

/**
 * Returns the same string toRelayType compares against, so a type whose rawValue is unique among
 * the entries survives a round trip.
 */
fun GameRelayType.toRouteValue(): String = rawValue
