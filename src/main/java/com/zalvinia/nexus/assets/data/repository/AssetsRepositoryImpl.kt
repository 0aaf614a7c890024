/*
 * Implements AssetsRepository on top of AssetsApi. Each method builds the request, runs it through
 * requestData and then maps the unwrapped payload to a domain model with the mapper functions.
 * requestData runs the call through safeApiCall with the injected IO dispatcher and throws an
 * error carrying the server message when data is null. The file-private map then either transforms
 * the success value or rebuilds the failure as a new AppError. Enum parameters are converted to
 * their rawValue strings before they reach the API.
 */
package com.zalvinia.nexus.assets.data.repository

import com.zalvinia.nexus.assets.data.api.AssetsApi
import com.zalvinia.nexus.assets.data.api.DeleteUserAssetsRequest
import com.zalvinia.nexus.assets.data.api.ReportAssetUsageRequest
import com.zalvinia.nexus.assets.data.api.SaveMemeRequest
import com.zalvinia.nexus.assets.data.api.SearchMemesRequest
import com.zalvinia.nexus.assets.data.mapper.toDomain
import com.zalvinia.nexus.assets.data.mapper.toRouteValue
import com.zalvinia.nexus.assets.domain.model.AiImageSubType
import com.zalvinia.nexus.assets.domain.model.AssetCollectResponse
import com.zalvinia.nexus.assets.domain.model.MemeDeleteResponse
import com.zalvinia.nexus.assets.domain.model.MemeSaveSourceType
import com.zalvinia.nexus.assets.domain.model.UserAsset
import com.zalvinia.nexus.assets.domain.model.UserAssetBatchDeleteResponse
import com.zalvinia.nexus.assets.domain.model.UserAssetDeleteResponse
import com.zalvinia.nexus.assets.domain.model.UserAssetPage
import com.zalvinia.nexus.assets.domain.model.UserAssetScene
import com.zalvinia.nexus.assets.domain.model.UserAssetType
import com.zalvinia.nexus.assets.domain.model.WatermarkResponse
import com.zalvinia.nexus.assets.domain.repository.AssetsRepository
import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppError
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Holds no mutable state beyond the two injected dependencies, so its calls share nothing and need
 * no particular order.
 */
class AssetsRepositoryImpl(
    private val api: AssetsApi,
    private val dispatchers: AppDispatchers,
) : AssetsRepository {
    /**
     * The nullable cursor is forwarded as is, along with page and limit. toAssetPage turns the
     * unwrapped payload into a UserAssetPage, the same step the other list calls use.
     */
    override suspend fun searchMemes(
        content: String,
        cursor: Int?,
        page: Int,
        limit: Int,
    ): AppResult<UserAssetPage> = requestData {
        api.searchMemes(SearchMemesRequest(content = content, cursor = cursor, page = page, limit = limit))
    }.map { it.toAssetPage() }

    override suspend fun getRecommendedMemes(
        page: Int,
        limit: Int,
    ): AppResult<UserAssetPage> = requestData {
        api.getRecommendedMemes(page = page, limit = limit)
    }.map { it.toAssetPage() }

    override suspend fun getMyMemes(page: Int, limit: Int): AppResult<UserAssetPage> = requestData {
        api.getMyMemes(page = page, limit = limit)
    }.map { it.toAssetPage() }

    override suspend fun deleteSavedMeme(assetId: String): AppResult<MemeDeleteResponse> {
        return requestData {
            api.deleteSavedMeme(assetId)
        }.map { it.toDomain() }
    }

    override suspend fun saveMeme(
        sourceAssetId: String,
        sourceType: MemeSaveSourceType,
        sourceId: String,
    ): AppResult<AssetCollectResponse> {
        return requestData {
            api.saveMeme(
                SaveMemeRequest(
                    sourceAssetId = sourceAssetId,
                    sourceType = sourceType.rawValue,
                    sourceId = sourceId,
                ),
            )
        }.map { it.toDomain() }
    }

    /**
     * Types are joined into one comma-separated value, so two types with rawValues a and b give
     * "a,b" and an empty list gives an empty string. subType and scene are passed as null when not
     * given, not as empty strings.
     */
    override suspend fun getUserAssets(
        types: List<UserAssetType>,
        page: Int,
        limit: Int,
        subType: AiImageSubType?,
        scene: UserAssetScene?,
    ): AppResult<UserAssetPage> {
        return requestData {
            api.getUserAssets(
                types = types.joinToString(",") { it.toRouteValue() },
                page = page,
                limit = limit,
                subType = subType?.toRouteValue(),
                scene = scene?.toRouteValue(),
            )
        }.map { it.toAssetPage() }
    }

    /**
     * The caller builds the multipart parts and they are forwarded unchanged; cutout may be null.
     * The created asset is mapped to a UserAsset.
     */
    override suspend fun uploadAsset(
        file: MultipartBody.Part,
        assetType: RequestBody,
        cutout: RequestBody?,
    ): AppResult<UserAsset> {
        return requestData {
            api.uploadAsset(file, assetType, cutout)
        }.map { it.toDomain() }
    }

    override suspend fun extractAudio(video: MultipartBody.Part): AppResult<UserAsset> {
        return requestData {
            api.extractAudio(video)
        }.map { it.toDomain() }
    }

    /**
     * deviceId is sent with the file, and only the resulting watermarked URL is kept.
     */
    override suspend fun addWatermark(
        deviceId: String,
        file: MultipartBody.Part,
    ): AppResult<WatermarkResponse> {
        return requestData {
            api.addWatermark(deviceId = deviceId, file = file)
        }.map { it.toDomain() }
    }

    override suspend fun deleteUserAsset(assetId: String): AppResult<UserAssetDeleteResponse> {
        return requestData {
            api.deleteUserAsset(assetId)
        }.map { it.toDomain() }
    }

    /**
     * A Success only means the batch call returned data. Per-asset outcomes are in results and in
     * the failed count, so callers must check them.
     */
    override suspend fun deleteUserAssets(assetIds: List<String>): AppResult<UserAssetBatchDeleteResponse> {
        return requestData {
            api.deleteUserAssets(DeleteUserAssetsRequest(assetIds = assetIds))
        }.map { it.toDomain() }
    }

    /**
     * The payload is dropped by mapping to Unit. requestData still fails when data is null, so a
     * response without data counts as an error here too.
     */
    override suspend fun reportAssetUsage(assetIds: List<String>): AppResult<Unit> {
        return requestData {
            api.reportAssetUsage(ReportAssetUsageRequest(assetIds = assetIds))
        }.map { }
    }

    // Unwraps the response payload; a missing payload fails with the server message.
    private suspend fun <T: Any> requestData(
        request: suspend () -> BaseResponseDto<T>,
    ): AppResult<T> {
        // safeApiCall receives the IO dispatcher and builds the AppResult, and the request lambda
        // runs inside its block.
        return safeApiCall(dispatchers.io) {
            val body = request()
            // The T : Any bound makes the elvis yield a non-null T. A null data throws
            // IllegalStateException through error, with the server message, or the fixed fallback
            // text if that is also null.
            body.data ?: error(body.message ?: "Response data is empty")
        }
    }
}

// Maps a successful value and carries the failure over as a new AppError.
private inline fun <T, R> AppResult<T>.map(transform: (T) -> R): AppResult<R> = when (this) {
    is AppResult.Success -> AppResult.Success(transform(value))
    is AppResult.Failure -> AppResult.Failure(AppError(error.message, error.cause, error.code))
}
