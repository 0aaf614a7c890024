/*
 * Declares the suspend operations that the assets use cases call: uploading files, extracting
 * audio, adding watermarks, listing and deleting user assets, and listing, searching, saving,
 * deleting and reporting memes. Every method wraps its outcome in AppResult. Each use case in this
 * package forwards its arguments to one of these methods and returns that result as it is. File
 * payloads are OkHttp multipart parts and request bodies, so callers must build them before they
 * call.
 */
package com.zalvinia.nexus.assets.domain.repository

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
import com.zalvinia.nexus.core.common.AppResult
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface AssetsRepository {
    /**
     * cutout may be null. UploadAssetUseCase passes null unless its caller supplies a body.
     */
    suspend fun uploadAsset(file: MultipartBody.Part, assetType: RequestBody, cutout: RequestBody?): AppResult<UserAsset>
    suspend fun extractAudio(video: MultipartBody.Part): AppResult<UserAsset>
    suspend fun addWatermark(deviceId: String, file: MultipartBody.Part): AppResult<WatermarkResponse>
    /**
     * scene defaults to null here, and GetUserAssetsUseCase always sends subType as null.
     */
    suspend fun getUserAssets(
        types: List<UserAssetType>,
        page: Int,
        limit: Int,
        subType: AiImageSubType?,
        scene: UserAssetScene? = null,
    ): AppResult<UserAssetPage>

    suspend fun deleteUserAsset(assetId: String): AppResult<UserAssetDeleteResponse>
    suspend fun deleteUserAssets(assetIds: List<String>): AppResult<UserAssetBatchDeleteResponse>
    suspend fun getMyMemes(page: Int, limit: Int): AppResult<UserAssetPage>
    suspend fun getRecommendedMemes(page: Int, limit: Int): AppResult<UserAssetPage>
    /**
     * cursor is nullable and is sent together with page and limit.
     */
    suspend fun searchMemes(content: String, cursor: Int?, page: Int, limit: Int): AppResult<UserAssetPage>
    suspend fun saveMeme(sourceAssetId: String, sourceType: MemeSaveSourceType, sourceId: String): AppResult<AssetCollectResponse>
    suspend fun deleteSavedMeme(assetId: String): AppResult<MemeDeleteResponse>
    suspend fun reportAssetUsage(assetIds: List<String>): AppResult<Unit>
}
