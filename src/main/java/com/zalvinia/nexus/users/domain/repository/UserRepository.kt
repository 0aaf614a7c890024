/*
 * Declares suspending user operations, each wrapping its outcome in AppResult: following, profile
 * reads and edits, avatar upload, paged follower, following and game lists, and recommendations.
 */
package com.zalvinia.nexus.users.domain.repository

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.users.domain.model.FollowResponse
import com.zalvinia.nexus.users.domain.model.FollowUser
import com.zalvinia.nexus.users.domain.model.Game
import com.zalvinia.nexus.users.domain.model.Page
import com.zalvinia.nexus.users.domain.model.RecommendedUsers
import com.zalvinia.nexus.users.domain.model.UserProfile

import okhttp3.MultipartBody

interface UserRepository {
    suspend fun followUser(userId: String, follow: Boolean): AppResult<FollowResponse>
    suspend fun getUserProfile(userId: String): AppResult<UserProfile>
    suspend fun updateUserProfile(username: String?, bio: String?): AppResult<UserProfile>
    suspend fun getUserFollowing(userId: String, page: Int, limit: Int): AppResult<Page<FollowUser>>
    suspend fun getUserFollowers(userId: String, page: Int, limit: Int): AppResult<Page<FollowUser>>
    /**
     * Unlike the other game listings, this one takes no userId and adds optional status and draft
     * filters.
     */
    suspend fun getMyGames(page: Int, limit: Int, status: String?, isDraft: Boolean?): AppResult<Page<Game>>
    suspend fun getUserGames(userId: String, page: Int, limit: Int): AppResult<Page<Game>>
    suspend fun getUserLikedGames(userId: String, page: Int, limit: Int): AppResult<Page<Game>>
    suspend fun getCurrentUserProfile(): AppResult<UserProfile>
    /**
     * Takes an already built multipart part, and success yields Unit rather than an updated
     * profile.
     */
    suspend fun uploadAvatar(file: MultipartBody.Part): AppResult<Unit>
    /**
     * Here limit is nullable, unlike the paged listings where it is required.
     */
    suspend fun getUserRecommendations(scene: String, limit: Int?): AppResult<RecommendedUsers>
}
