/*
 * Serializable request body in which content and cursor default to null, while page and limit have
 * no defaults and must be supplied.
 */
package com.zalvinia.nexus.assets.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SearchMemesRequest(
    val content: String? = null,
    val cursor: Int? = null,
    val page: Int,
    val limit: Int,
)
