/*
 * Notification kinds, each paired with its raw string value.
 */
package com.zalvinia.nexus.notifications.domain.model

enum class NotificationType(val rawValue: String) {
    NewLike("NEW_LIKE"),
    NewFollower("NEW_FOLLOWER"),
    PostReady("POST_READY"),
    PostLive("POST_LIVE"),
    RemixPosted("REMIX_POSTED"),
    OperationalConfig("OPERATIONAL_CONFIG"),
    NewGameComment("NEW_GAME_COMMENT"),
    NewCommentReply("NEW_COMMENT_REPLY"),
    NewCommentLike("NEW_COMMENT_LIKE"),
    RelayInvite("RELAY_INVITE"),
    /**
     * Unknown's raw value is lowercase, unlike the upper-snake values of every other entry.
     */
    Unknown("unknown")
}
