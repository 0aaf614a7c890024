/*
 * Implements the user repository on top of UserApi; every method goes through requestData or
 * requestUnit. Those helpers run the request on the IO dispatcher inside safeApiCall and turn the
 * response envelope into an AppResult. Successful payloads are then mapped to domain models with
 * the mapper extensions, and paged lists hand a per-item mapper to the pagination mapper.
 * followUser also publishes a FollowChangedEvent on the app event bus, but only after a successful
 * call.
 */
package com.zalvinia.nexus.users.data.repository

import com.zalvinia.nexus.core.common.AppDispatchers
import com.zalvinia.nexus.core.common.AppEventBus
import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.core.common.FollowChangedEvent
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.core.network.safeApiCall
import com.zalvinia.nexus.users.data.api.FollowUserRequest
import com.zalvinia.nexus.users.data.api.UserApi
import com.zalvinia.nexus.users.data.dto.UpdateUserProfileRequest
import com.zalvinia.nexus.users.data.mapper.toDomain
import com.zalvinia.nexus.users.domain.model.FollowResponse
import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.Page
import com.zalvinia.nexus.users.domain.model.RecommendedUsers
import com.zalvinia.nexus.users.domain.model.UserProfile
import com.zalvinia.nexus.users.domain.repository.UserRepository
import okhttp3.MultipartBody

class UserRepositoryImpl(
    private val api: UserApi,
    private val dispatchers: AppDispatchers
) : UserRepository {

    override suspend fun getCurrentUserProfile(): AppResult<UserProfile> =
        requestData { api.getCurrentUserProfile() }.map { it.toDomain() }

    override suspend fun getUserProfile(userId: String): AppResult<UserProfile> =
        requestData { api.getUserProfile(userId) }.map { it.toDomain() }

    /**
     * Either field may be null and goes into the request as given; the profile returned is the one
     * in the response, not a local merge.
     */
    override suspend fun updateUserProfile(username: String?, bio: String?): AppResult<UserProfile> =
        requestData {
            api.updateUserProfile(UpdateUserProfileRequest(username = username, bio = bio))
        }.map { it.toDomain() }

    /**
     * The response payload is ignored, so an envelope with null data still succeeds here, unlike
     * the requestData paths.
     */
    override suspend fun uploadAvatar(file: MultipartBody.Part): AppResult<Unit> =
        requestUnit { api.uploadAvatar(file) }

    override suspend fun getUserGames(
        userId: String,
        page: Int,
        limit: Int
    ): AppResult<Page<Game>> =
        requestData { api.getUserGames(userId, page, limit) }.map { page -> page.toDomain { game -> game.toDomain() } }

    override suspend fun getUserLikedGames(
        userId: String,
        page: Int,
        limit: Int
    ): AppResult<Page<Game>> =
        requestData { api.getUserLikedGames(userId, page, limit) }.map { page -> page.toDomain { game -> game.toDomain() } }

    /**
     * status and isDraft are nullable and passed through as given; a null one is left out of the
     * query.
     */
    override suspend fun getMyGames(
        page: Int,
        limit: Int,
        status: String?,
        isDraft: Boolean?
    ): AppResult<Page<Game>> =
        requestData { api.getMyGames(page, limit, status, isDraft) }.map { page -> page.toDomain { game -> game.toDomain() } }

    override suspend fun followUser(userId: String, follow: Boolean): AppResult<FollowResponse> {
        // The boolean is sent to the API as one of these two action strings.
        val action = if (follow) "follow" else "unfollow"
        val result = requestData { api.followUser(FollowUserRequest(userId, action)) }
            .map { it.toDomain() }

        // No event is published on failure. isFollowing comes from the server response rather than
        // the follow flag, so if the server reports not following after a follow request, the
        // event carries false.
        if (result is AppResult.Success) {
            AppEventBus.emitFollow(
                FollowChangedEvent(
                    userId = userId,
                    isFollowing = result.value.isFollowing
                )
            )
        }

        return result
    }

    override suspend fun getUserFollowers(
        userId: String,
        page: Int,
        limit: Int
    ): AppResult<Page<FollowUser>> =
        requestData { api.getUserFollowers(userId, page, limit) }.map { page -> page.toDomain { user -> user.toDomain() } }

    override suspend fun getUserFollowing(
        userId: String,
        page: Int,
        limit: Int
    ): AppResult<Page<FollowUser>> =
        requestData { api.getUserFollowing(userId, page, limit) }.map { page -> page.toDomain { user -> user.toDomain() } }

    override suspend fun getUserRecommendations(
        scene: String,
        limit: Int?
    ): AppResult<RecommendedUsers> =
        requestData { api.getUserRecommendations(scene, limit) }.map { it.toDomain() }

    // Unwraps the response payload; a missing payload fails with the server message when there is one.
    private suspend fun <T> requestData(
        request: suspend () -> BaseResponseDto<T>
    ): AppResult<T> = safeApiCall(dispatchers.io) {
        val response = request()
        // error throws IllegalStateException inside the safeApiCall block, so a response whose
        // data is null never becomes a successful value.
        response.data ?: error(response.message ?: "Response data is empty")
    }

    /**
     * Returns Unit whatever the body holds; success depends only on the request completing without
     * throwing.
     */
    private suspend fun requestUnit(
        request: suspend () -> BaseResponseDto<Unit>
    ): AppResult<Unit> = safeApiCall(dispatchers.io) {
        request()
        Unit
    }
}
