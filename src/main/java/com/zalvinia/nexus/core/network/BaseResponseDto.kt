/*
 * Common response envelope: a status code, an optional message and an optional typed payload.
 */
package com.zalvinia.nexus.core.network

import kotlinx.serialization.Serializable

@Serializable(with = BaseResponseDtoSerializer::class)
data class BaseResponseDto<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null,
)
