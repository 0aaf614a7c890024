package com.zalvinia.nexus.assets.data.mapper

import com.zalvinia.nexus.assets.data.dto.AiImageMetaDto
import com.zalvinia.nexus.assets.data.dto.AssetCollectResponseDto
import com.zalvinia.nexus.assets.data.dto.AudioMetaDto
import com.zalvinia.nexus.assets.data.dto.MemeDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.PhotoMetaDto
import com.zalvinia.nexus.assets.data.dto.UserAssetBatchDeleteItemDto
import com.zalvinia.nexus.assets.data.dto.UserAssetBatchDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.UserAssetDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.UserAssetDto
import com.zalvinia.nexus.assets.data.dto.VideoMetaDto
import com.zalvinia.nexus.assets.data.dto.WatermarkResponseDto
import com.zalvinia.nexus.assets.domain.model.AiImageMeta
import com.zalvinia.nexus.assets.domain.model.AiImageSubType
import com.zalvinia.nexus.assets.domain.model.AssetCollectResponse
import com.zalvinia.nexus.assets.domain.model.AudioMeta
import com.zalvinia.nexus.assets.domain.model.GenerationRefAsset
import com.zalvinia.nexus.assets.domain.model.MemeDeleteResponse
import com.zalvinia.nexus.assets.domain.model.PhotoMeta
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetBatchDeleteItem
import com.zalvinia.nexus.assets.domain.model.UserAssetBatchDeleteResponse
import com.zalvinia.nexus.assets.domain.model.UserAssetDeleteResponse
import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.domain.model.VideoMeta
import com.zalvinia.nexus.assets.domain.model.WatermarkResponse

fun AssetCollectResponseDto.toDomain(): AssetCollectResponse =
    AssetCollectResponse(asset = asset.toDomain(), saved = saved)

fun MemeDeleteResponseDto.toDomain(): MemeDeleteResponse =
    MemeDeleteResponse(assetId = assetId, deleted = deleted)

fun UserAssetDeleteResponseDto.toDomain(): UserAssetDeleteResponse =
    UserAssetDeleteResponse(assetId = assetId, deleted = deleted)

/**
 * The requested, deleted and failed counts are copied as the server sent them, not recomputed from
 * results; results keep the server's order, with one domain item for each DTO item.
 */
fun UserAssetBatchDeleteResponseDto.toDomain(): UserAssetBatchDeleteResponse =
    UserAssetBatchDeleteResponse(
        requested = requested,
        deleted = deleted,
        failed = failed,
        results = results.map { it.toDomain() },
    )

fun UserAssetBatchDeleteItemDto.toDomain(): UserAssetBatchDeleteItem =
    UserAssetBatchDeleteItem(
        assetId = assetId,
        deleted = deleted,
        reason = reason,
    )

/**
 * Metadata blocks and the child assets list stay null when absent, but generationReferenceAssets
 * becomes an empty list when either generationInfo or its referenceAssets is null.
 * generationPrompt is null whenever generationInfo is. An assetType string that matches no
 * UserAssetType rawValue becomes UserAssetType.Unknown instead of failing the whole mapping.
 */
fun UserAssetDto.toDomain(): UserAsset =
    UserAsset(
        assetId = assetId,
        assetType = assetType.toUserAssetType(),
        assetUrl = assetUrl,
        mimeType = mimeType,
        fileSize = fileSize,
        videoMeta = videoMeta?.toDomain(),
        photoMeta = photoMeta?.toDomain(),
        audioMeta = audioMeta?.toDomain(),
        aiImageMeta = aiImageMeta?.toDomain(),
        aiVideoMeta = aiVideoMeta?.toDomain(),
        assets = assets?.map { it.toDomain() },
        generationPrompt = generationInfo?.prompt,
        generationReferenceAssets = generationInfo?.referenceAssets.orEmpty().map {
            // Reference entries are built inline, and their assetType is copied as received,
            // without the toUserAssetType lookup that the top-level asset gets.
            GenerationRefAsset(
                assetId = it.assetId,
                assetType = it.assetType,
                assetUrl = it.assetUrl,
                mimeType = it.mimeType,
            )
        },
    )

/**
 * subType is copied unchanged here and in PhotoMetaDto; only AiImageMetaDto parses its sub-type
 * into an enum.
 */
fun VideoMetaDto.toDomain(): VideoMeta =
    VideoMeta(
        width = width,
        height = height,
        duration = duration,
        thumbnailUrl = thumbnailUrl,
        title = title,
        subType = subType,
        referenceAssetId = referenceAssetId,
        referenceAssetUrl = referenceAssetUrl,
        alphaLayout = alphaLayout,
    )

fun PhotoMetaDto.toDomain(): PhotoMeta =
    PhotoMeta(
        width = width,
        height = height,
        title = title,
        subType = subType,
        referenceAssetId = referenceAssetId,
        referenceAssetUrl = referenceAssetUrl,
        isAnimated = isAnimated,
    )

fun AudioMetaDto.toDomain(): AudioMeta =
    AudioMeta(
        duration = duration,
        thumbnailUrl = thumbnailUrl,
        title = title,
    )

/**
 * subType goes through toAiImageSubType, so a string that matches no AiImageSubType rawValue
 * yields AiImageSubType.Unknown; the other fields are copied.
 */
fun AiImageMetaDto.toDomain(): AiImageMeta =
    AiImageMeta(
        width = width,
        height = height,
        subType = subType.toAiImageSubType(),
        title = title,
        referenceAssetId = referenceAssetId,
        referenceAssetUrl = referenceAssetUrl,
        isAnimated = isAnimated,
    )

fun WatermarkResponseDto.toDomain(): WatermarkResponse =
    WatermarkResponse(watermarkedUrl = watermarkedUrl)

/**
 * Returns the same rawValue that toUserAssetType matches on, so an entry written with this and
 * read back resolves to itself, unless an earlier entry shares that rawValue.
 */
fun UserAssetType.toRouteValue(): String = rawValue

fun AiImageSubType.toRouteValue(): String = rawValue

fun UserAssetScene.toRouteValue(): String = rawValue

/**
 * Scans entries in declaration order with an exact, case-sensitive comparison; the first match
 * wins, and no match gives Unknown rather than an exception as valueOf would throw.
 */
private fun String.toUserAssetType(): UserAssetType =
    UserAssetType.entries.firstOrNull { it.rawValue == this } ?: UserAssetType.Unknown

/**
 * Same lookup rule as toUserAssetType, applied to AiImageSubType.
 */
private fun String.toAiImageSubType(): AiImageSubType =
    AiImageSubType.entries.firstOrNull { it.rawValue == this } ?: AiImageSubType.Unknown
