/*
 * Holds one page of user assets with its page number, limit, total count and more-pages flag.
 */
package com.zalvinia.nexus.assets.domain.model

data class UserAssetPage(
    val items: List<UserAsset>,
    val page: Int,
    val limit: Int,
    val total: Int,
    val hasMore: Boolean,
)
