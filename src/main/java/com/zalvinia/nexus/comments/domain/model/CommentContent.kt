/*
 * Comment body: nullable text, asset id list, and resolved UserAsset list.
 */
package com.zalvinia.nexus.comments.domain.model

data class CommentContent(
    val text: String?,
    val assetsIds: List<String>?,
    val assets: List<UserAsset>?
)
