/*
 * Declares the Retrofit endpoints for device registration, acquisition reporting and device token
 * binding. Each one is a suspending POST with a JSON body, and its reply comes wrapped in
 * BaseResponseDto.
 */
package com.zalvinia.nexus.device

import com.zalvinia.nexus.core.network.BaseResponseDto
import retrofit2.http.Body
import retrofit2.http.POST

interface DeviceApi {

    @POST("device/register")
    suspend fun registerDevice(
        @Body request: DeviceRegisterRequestDto
    ): BaseResponseDto<DeviceRegisterResponseDto>

    @POST("device/acquisition")
    suspend fun reportAcquisition(
        @Body request: DeviceAcquisitionRequestDto
    ): BaseResponseDto<DeviceAcquisitionResponseDto>

    /**
     * The Unit type parameter means only the shared envelope carries information back.
     */
    @POST("device/token/register")
    suspend fun registerDeviceToken(
        @Body request: DeviceTokenRegisterRequestDto
    ): BaseResponseDto<Unit>
}
