/*
 * Retrofit declares the user endpoints as suspend functions on paths relative to the base URL.
 * Every reply comes wrapped in BaseResponseDto, and list replies also in BasePaginationDto, which
 * take page and limit queries. Writes are POSTs with a serialized body, or a multipart part for
 * the avatar.
 */
package com.zalvinia.nexus.users.data.api

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.users.data.dto.FollowResponseDto
import com.zalvinia.nexus.users.data.dto.FollowUserDto
import com.zalvinia.nexus.users.data.dto.GameDto
import com.zalvinia.nexus.users.data.dto.RecommendedUsersDto
import com.zalvinia.nexus.users.data.dto.UpdateUserProfileRequest
import com.zalvinia.nexus.users.data.dto.UserProfileDto
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {
    @GET("users/profile")
    suspend fun getCurrentUserProfile(): BaseResponseDto<UserProfileDto>

    /**
     * Retrofit URL-encodes the userId value before putting it into the path.
     */
    @GET("users/{userId}/profile")
    suspend fun getUserProfile(@Path("userId") userId: String): BaseResponseDto<UserProfileDto>

    /**
     * Uses the same path as the GET for the current profile and tells the two apart only by
     * method.
     */
    @POST("users/profile")
    suspend fun updateUserProfile(
        @Body request: UpdateUserProfileRequest
    ): BaseResponseDto<UserProfileDto>

    @Multipart
    @POST("users/avatar")
    suspend fun uploadAvatar(
        @Part avatar: MultipartBody.Part
    ): BaseResponseDto<Unit>

    /**
     * The action string is sent as given in FollowUserRequest, with no check on this side.
     */
    @POST("users/follow")
    suspend fun followUser(
        @Body request: FollowUserRequest
    ): BaseResponseDto<FollowResponseDto>

    @GET("users/{userId}/games")
    suspend fun getUserGames(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseResponseDto<BasePaginationDto<GameDto>>

    @GET("users/{userId}/liked_games")
    suspend fun getUserLikedGames(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseResponseDto<BasePaginationDto<GameDto>>

    /**
     * A literal path for the signed-in user, not the {userId} form. Retrofit leaves out a query
     * whose value is null, so passing null for status or isDraft sends no filter.
     */
    @GET("users/me/games")
    suspend fun getMyGames(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status") status: String?,
        @Query("is_draft") isDraft: Boolean?
    ): BaseResponseDto<BasePaginationDto<GameDto>>

    @GET("users/credits")
    suspend fun getUserCredits(): BaseResponseDto<UserCreditsDto>

    /**
     * Null scene or limit drops that query too, leaving the choice to the server.
     */
    @GET("users/recommendations")
    suspend fun getUserRecommendations(
        @Query("scene") scene: String?,
        @Query("limit") limit: Int?
    ): BaseResponseDto<RecommendedUsersDto>

    @GET("users/{userId}/followers")
    suspend fun getUserFollowers(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseResponseDto<BasePaginationDto<FollowUserDto>>

    @GET("users/{userId}/following")
    suspend fun getUserFollowing(
        @Path("userId") userId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): BaseResponseDto<BasePaginationDto<FollowUserDto>>
}
