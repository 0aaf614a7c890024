/*
 * Lists the asset kinds, each paired with the raw lowercase string it stands for, including an
 * Unknown kind.
 */
package com.zalvinia.nexus.assets.domain.model

enum class UserAssetType(val rawValue: String) {
    Photo("photo"),
    Video("video"),
    Audio("audio"),
    Meme("meme"),
    AiImage("ai_image"),
    AiVideo("ai_video"),
    CommentImage("comment_image"),
    CommentVideo("comment_video"),
    Unknown("unknown"),
}
