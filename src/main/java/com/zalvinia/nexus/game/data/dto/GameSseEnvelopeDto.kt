/*
 * Generic serializable envelope whose fields all have defaults, so missing keys still decode;
 * version is read through FlexibleIntSerializer.
 */
package com.zalvinia.nexus.game.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class GameSseEnvelopeDto<T>(
    val code: Int = 0,
    val message: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val version: Int? = null,
    val data: T? = null
)
