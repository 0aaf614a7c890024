/*
 * Serializable image metadata; a missing is_animated decodes as false, and a missing width or
 * height decodes as null.
 */
package com.zalvinia.nexus.comments.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssetAnimatedMetaDto(

    @SerialName("is_animated")
    val isAnimated: Boolean = false,

    val width: Int? = null,
    val height: Int? = null
)
