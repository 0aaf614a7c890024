/*
 * Pairs an assetId with a Boolean deleted flag.
 */
package com.zalvinia.nexus.assets.domain.model

data class MemeDeleteResponse(
    val assetId: String,
    val deleted: Boolean
)
