package com.zalvinia.nexus.comments.data.mapper

import com.zalvinia.nexus.comments.data.dto.CommentAddRequestDto
import com.zalvinia.nexus.comments.data.dto.CommentAddResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentAnchorStatusResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentAuthorDto
import com.zalvinia.nexus.comments.data.dto.CommentContentDto
import com.zalvinia.nexus.comments.data.dto.CommentContentRequestDto
import com.zalvinia.nexus.comments.data.dto.CommentDeletedResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentDto
import com.zalvinia.nexus.comments.data.dto.CommentLikeResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentPaginationListDto
import com.zalvinia.nexus.comments.data.dto.CommentRecommendListResponseDto
import com.zalvinia.nexus.comments.data.dto.CommentRecommendResponseDto
import com.zalvinia.nexus.comments.data.dto.GameChangeInfoDto
import com.zalvinia.nexus.comments.data.dto.UserAssetDto
import com.zalvinia.nexus.comments.domain.model.Comment
import com.zalvinia.nexus.comments.domain.model.CommentAddRequest
import com.zalvinia.nexus.comments.domain.model.CommentAddResponse
import com.zalvinia.nexus.comments.domain.model.CommentAnchorStatusReason
import com.zalvinia.nexus.comments.domain.model.CommentAnchorStatusResponse
import com.zalvinia.nexus.comments.domain.model.CommentAuthor
import com.zalvinia.nexus.comments.domain.model.CommentContent
import com.zalvinia.nexus.comments.domain.model.CommentContentRequest
import com.zalvinia.nexus.comments.domain.model.CommentDeletedResponse
import com.zalvinia.nexus.comments.domain.model.CommentLikeResponse
import com.zalvinia.nexus.comments.domain.model.CommentLocalState
import com.zalvinia.nexus.comments.domain.model.CommentPaginationList
import com.zalvinia.nexus.comments.domain.model.CommentRecommendListResponse
import com.zalvinia.nexus.comments.domain.model.CommentRecommendResponse
import com.zalvinia.nexus.comments.domain.model.GameChangeInfo
import com.zalvinia.nexus.comments.domain.model.UserAsset

/**
 * Only the content is converted, through CommentContentRequest.toDto; the local id and the reply,
 * parent and user ids are passed on as given, nulls included.
 */
internal fun CommentAddRequest.toDto(): CommentAddRequestDto {
    return CommentAddRequestDto(
        localCommentId = localCommentId,
        content = content.toDto(),
        replyToCommentId = replyToCommentId,
        parentCommentId = parentCommentId,
        replyToUserId = replyToUserId,
    )
}

/**
 * Text and asset ids are carried over field for field, with no validation, trimming or filtering.
 */
internal fun CommentContentRequest.toDto(): CommentContentRequestDto {
    return CommentContentRequestDto(
        text = text,
        assetsIds = assetsIds,
    )
}

/**
 * A null authors map stays null; otherwise each key is kept and its CommentAuthorDto is mapped.
 * The comment and gameChange fields are converted without null checks, so this function needs both
 * to be present.
 */
internal fun CommentAddResponseDto.toDomain(): CommentAddResponse {
    return CommentAddResponse(
        comment = comment.toDomain(),
        authors = authors?.mapValues { it.value.toDomain() },
        gameChange = gameChange.toDomain(),
    )
}

/**
 * An unrecognised reason string does not fail here; it comes out as
 * CommentAnchorStatusReason.Unknown.
 */
internal fun CommentAnchorStatusResponseDto.toDomain(): CommentAnchorStatusResponse {
    return CommentAnchorStatusResponse(
        available = available,
        gameId = gameId,
        reason = reason.toAnchorStatusReason(),
    )
}

/**
 * Each field is copied as is, with no defaults for a missing name or avatar.
 */
internal fun CommentAuthorDto.toDomain(): CommentAuthor {
    return CommentAuthor(
        userId = userId,
        displayName = displayName,
        avatarUrl = avatarUrl,
    )
}

/**
 * The preview reply is mapped recursively through this same function, and a null preview stays null.
 * localState strings outside the known set become Unknown.
 */
internal fun CommentDto.toDomain(): Comment {
    return Comment(
        commentId = commentId,
        localCommentId = localCommentId,
        gameId = gameId,
        replyToCommentId = replyToCommentId,
        parentCommentId = parentCommentId,
        replyToUserId = replyToUserId,
        level = level,
        createdBy = createdBy,
        createdAtTs = createdAtTs,
        content = content.toDomain(),
        likesCount = likesCount,
        isLiked = isLiked,
        repliesCount = repliesCount,
        previewReplyBeforeCount = previewReplyBeforeCount,
        previewReplyAfterCount = previewReplyAfterCount,
        previewReply = previewReply?.toDomain(),
        anchorCommentId = anchorCommentId,
        localState = localState.toLocalState(),
    )
}

/**
 * A null assets list stays null, and otherwise each entry is mapped in order. The assetsIds and
 * assets lists are copied separately and never checked against each other, so their lengths may
 * differ.
 */
internal fun CommentContentDto.toDomain(): CommentContent {
    return CommentContent(
        text = text,
        assetsIds = assetsIds,
        assets = assets?.map { it.toDomain() },
    )
}

internal fun UserAssetDto.toDomain(): UserAsset {
    // Photo metadata is read before AI image metadata. Width and height come from the photo
    // metadata when it is present and non-null, and fall back to the AI values field by field. If
    // photo metadata has width 100 and null height, and the AI metadata has height 50, the result
    // is 100x50.
    // isAnimated is true when either metadata source says so. It is false when both sources are
    // absent or neither is true, and it is never null.
    // Photo metadata takes precedence; AI image metadata is the fallback.
    return UserAsset(
        assetId = assetId,
        assetType = assetType,
        assetUrl = assetUrl,
        mimeType = mimeType,
        fileSize = fileSize,
        isAnimated = photoMeta?.isAnimated == true || aiImageMeta?.isAnimated == true,
        coverWidth = photoMeta?.width ?: aiImageMeta?.width,
        coverHeight = photoMeta?.height ?: aiImageMeta?.height,
    )
}

internal fun CommentDeletedResponseDto.toDomain(): CommentDeletedResponse {
    return CommentDeletedResponse(
        deleted = deleted,
        gameChange = gameChange.toDomain(),
    )
}

/**
 * Like count and liked flag are taken from the server response as is, not computed from any
 * earlier local value.
 */
internal fun CommentLikeResponseDto.toDomain(): CommentLikeResponse {
    return CommentLikeResponse(
        commentId = commentId,
        likesCount = likesCount,
        isLiked = isLiked,
        gameChange = gameChange.toDomain(),
    )
}

/**
 * Comments are mapped one by one in server order, so an empty list stays empty. The cursor,
 * hasMore and total are passed through, and a null authors map stays null.
 */
internal fun CommentPaginationListDto.toDomain(): CommentPaginationList {
    return CommentPaginationList(
        list = list.map { it.toDomain() },
        nextCursor = nextCursor,
        hasMore = hasMore,
        authors = authors?.mapValues { it.value.toDomain() },
        total = total,
    )
}

/**
 * Each recommendation is mapped in order; the result list has the same length as the input.
 */
internal fun CommentRecommendListResponseDto.toDomain(): CommentRecommendListResponse {
    return CommentRecommendListResponse(
        list = list.map { it.toDomain() },
    )
}

/**
 * The color values are copied without parsing, so any format check is left to whoever reads them.
 */
internal fun CommentRecommendResponseDto.toDomain(): CommentRecommendResponse {
    return CommentRecommendResponse(
        content = content,
        foregroundColor = foregroundColor,
        backgroundColor = backgroundColor,
        iconColor = iconColor,
    )
}

/**
 * Each field is copied unchanged.
 */
internal fun GameChangeInfoDto.toDomain(): GameChangeInfo {
    return GameChangeInfo(
        gameId = gameId,
        likesCount = likesCount,
        commentsCount = commentsCount,
        isLiked = isLiked,
        title = title,
    )
}

// Unrecognised raw values map to Unknown.
private fun String.toLocalState(): CommentLocalState {
    // The match is exact and case-sensitive, so a value that differs only in letter case also
    // becomes Unknown. If two entries shared a rawValue, firstOrNull would return the one declared
    // first.
    return CommentLocalState.entries.firstOrNull { it.rawValue == this }
        ?: CommentLocalState.Unknown
}

// Unrecognised raw values map to Unknown.
private fun String.toAnchorStatusReason(): CommentAnchorStatusReason {
    // This follows the same exact-match rule, with CommentAnchorStatusReason.Unknown as the
    // fallback.
    return CommentAnchorStatusReason.entries.firstOrNull { it.rawValue == this }
        ?: CommentAnchorStatusReason.Unknown
}
