/*
 * Declares the moderation endpoints as Retrofit suspend functions, covering report reason lookup,
 * report submission, and blocking, listing and unblocking users. Every response is wrapped in
 * BaseResponseDto.
 */
package com.zalvinia.nexus.moderation.data.api

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.moderation.data.dto.BlockedUserDto
import com.zalvinia.nexus.moderation.data.dto.ReportReasonDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ModerationApi {
    /**
     * Sends targetType as the target_type query parameter.
     */
    @GET("reports/reason-types")
    suspend fun getReportReasonTypes(
        @Query("target_type") targetType: String
    ): BaseResponseDto<List<ReportReasonDto>>

    @POST("reports")
    suspend fun submitReport(@Body request: SubmitReportRequest): BaseResponseDto<Unit>

    @POST("users/block")
    suspend fun blockUser(@Body request: BlockUserRequest): BaseResponseDto<Unit>

    /**
     * Takes no paging arguments, and the list comes back inside BasePaginationDto.
     */
    @GET("users/blocks")
    suspend fun listBlockedUsers(): BaseResponseDto<BasePaginationDto<BlockedUserDto>>

    /**
     * The id goes in the URL path here, while blockUser sends it in a JSON body.
     */
    @DELETE("users/block/{targetUserId}")
    suspend fun unblockUser(@Path("targetUserId") targetUserId: String): BaseResponseDto<Unit>
}
