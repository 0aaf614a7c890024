/*
 * Models a parent remix decoded from JSON; every field defaults to null, so any key may be absent.
 */
package com.zalvinia.nexus.feed.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedParentRemixDto(
    @SerialName("content_id")
    val contentId: String? = null,
    val title: String? = null,
    @SerialName("cover_url")
    val coverUrl: String? = null,
    val author: FeedAuthorDto? = null,
    val available: Boolean? = null,
)
