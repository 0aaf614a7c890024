/*
 * Declares the Retrofit suspend endpoints for notifications: checking unread state, fetching a
 * summary, paging the message list, marking messages read, clearing one scene's red dot and
 * deleting a single message. Every call returns its payload wrapped in BaseResponseDto, and the
 * list payload is further wrapped in BasePaginationDto.
 */
package com.zalvinia.nexus.notifications.data.api

import com.zalvinia.nexus.core.network.BasePaginationDto
import com.zalvinia.nexus.core.network.BaseResponseDto
import com.zalvinia.nexus.notifications.data.dto.MsgReadResponseDto
import com.zalvinia.nexus.notifications.data.dto.MsgSummaryDto
import com.zalvinia.nexus.notifications.data.dto.MsgUnreadDto
import com.zalvinia.nexus.notifications.data.dto.NotificationDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface NotificationApi {
    
    @GET("msg/unread")
    suspend fun checkUnread(
        @Query("source") source: String = "app"
    ): BaseResponseDto<MsgUnreadDto>
    @GET("msg/summary")
    suspend fun getMsgSummary(
    ): BaseResponseDto<MsgSummaryDto>
    /**
     * source defaults to "app", and scene defaults to null, in which case Retrofit leaves that
     * query parameter out of the URL.
     */
    @GET("msg")
    suspend fun getMsgList(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("source") source: String = "app",
        @Query("scene") scene: String? = null
    ): BaseResponseDto<BasePaginationDto<NotificationDto>>

    @POST("msg/read")
    suspend fun markAsRead(
        @Body request: MarkAsReadRequest
    ): BaseResponseDto<MsgReadResponseDto>

    /**
     * The scene is sent as a query parameter, while the EmptyBody object fills the required
     * request body.
     */
    @POST("msg/red-dot")
    suspend fun clearRedDot(
        @Query("scene") scene: String,
        @Body request: EmptyBody = EmptyBody
    ): BaseResponseDto<Unit>

    @DELETE("msg/{id}")
    suspend fun deleteMsg(
        @Path("id") id: String
    ): BaseResponseDto<Unit>
}
