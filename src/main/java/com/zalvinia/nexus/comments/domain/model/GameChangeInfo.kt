package com.zalvinia.nexus.comments.domain.model

/** 游戏变更信息 */
data class GameChangeInfo(
    val gameId: String,
    val likesCount: Int?,
    val commentsCount: Int?,
    val isLiked: Boolean?,
    val title: String?
)
