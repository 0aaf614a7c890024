/*
 * Declares the Retrofit HTTP calls for a user's assets: paging and searching memes, saving and
 * unsaving them, uploading files, listing and deleting assets singly or in batch, reporting usage,
 * watermarking and extracting audio. Every call is a suspend function whose reply is wrapped in
 * BaseResponseDto. The list calls also wrap a BasePaginationDto of UserAssetDto, so callers page
 * by the page and limit values they pass. JSON bodies are the serializable request classes of this
 * package. Each path starts with a slash, so Retrofit resolves it against the host of the base URL
 * and drops any path the base URL has.
 */
package com.zalvinia.nexus.assets.data.api

import com.zalvinia.nexus.assets.data.dto.AssetCollectResponseDto
import com.zalvinia.nexus.assets.data.dto.MemeDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.UserAssetBatchDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.UserAssetDeleteResponseDto
import com.zalvinia.nexus.assets.data.dto.UserAssetDto
import com.zalvinia.nexus.assets.data.dto.WatermarkResponseDto
import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface AssetsApi {

    @GET("/api/v1/assets/memes/my")
    suspend fun getMyMemes(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<BasePaginationDto<UserAssetDto>>

    /**
     * Takes the same page and limit query as getMyMemes and returns the same paginated shape.
     */
    @GET("/api/v1/assets/memes/recommend")
    suspend fun getRecommendedMemes(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): BaseResponseDto<BasePaginationDto<UserAssetDto>>

    /**
     * Search criteria travel as a JSON body in a POST rather than as query parameters.
     */
    @POST("/api/v1/assets/memes/search")
    suspend fun searchMemes(
        @Body request: SearchMemesRequest,
    ): BaseResponseDto<BasePaginationDto<UserAssetDto>>

    @POST("/api/v1/assets/memes/save")
    suspend fun saveMeme(
        @Body request: SaveMemeRequest,
    ): BaseResponseDto<AssetCollectResponseDto>

    /**
     * Unsaving names the meme by its asset id in the path, not by a body.
     */
    @DELETE("/api/v1/assets/memes/save/{assetId}")
    suspend fun deleteSavedMeme(
        @Path("assetId") assetId: String,
    ): BaseResponseDto<MemeDeleteResponseDto>

    /**
     * Multipart upload: the file part goes first, then asset_type as a text part. A null cutout
     * part is skipped by Retrofit, so callers can leave it out.
     */
    @Multipart
    @POST("/api/v1/assets/upload")
    suspend fun uploadAsset(
        @Part file: MultipartBody.Part,
        @Part("asset_type") assetType: RequestBody,
        @Part("cutout") cutout: RequestBody? = null,
    ): BaseResponseDto<UserAssetDto>

    /**
     * types, page and limit are always sent; a null subType or scene is left out of the query by
     * Retrofit.
     */
    @GET("/api/v1/assets")
    suspend fun getUserAssets(
        @Query("types") types: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("sub_type") subType: String?,
        @Query("scene") scene: String?,
    ): BaseResponseDto<BasePaginationDto<UserAssetDto>>

    @DELETE("/api/v1/assets/{assetId}")
    suspend fun deleteUserAsset(
        @Path("assetId") assetId: String,
    ): BaseResponseDto<UserAssetDeleteResponseDto>

    // Retrofit's @DELETE does not allow a body, so the batch delete goes through @HTTP
    @HTTP(method = "DELETE", path = "/api/v1/assets", hasBody = true)
    suspend fun deleteUserAssets(
        @Body request: DeleteUserAssetsRequest,
    ): BaseResponseDto<UserAssetBatchDeleteResponseDto>

    /**
     * The server's reply has no fields to read, so only the wrapper's status is available.
     */
    @POST("/api/v1/assets/usage")
    suspend fun reportAssetUsage(
        @Body request: ReportAssetUsageRequest,
    ): BaseResponseDto<ReportAssetUsageResponseDto>

    /**
     * The device id goes in a did header next to the multipart file.
     */
    @Multipart
    @POST("/api/v1/assets/watermark")
    suspend fun addWatermark(
        @Header("did") deviceId: String,
        @Part file: MultipartBody.Part,
    ): BaseResponseDto<WatermarkResponseDto>

    /**
     * The extracted audio comes back described as a UserAssetDto.
     */
    @Multipart
    @POST("/api/v1/assets/extract-audio")
    suspend fun extractAudio(
        @Part video: MultipartBody.Part,
    ): BaseResponseDto<UserAssetDto>
}
