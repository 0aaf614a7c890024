/*
 * Serializable JSON body that carries the action string for the comment like endpoint.
 */
package com.zalvinia.nexus.comments.data.api

import kotlinx.serialization.Serializable

@Serializable
internal data class CommentLikeRequest (
    val action: String,
)
