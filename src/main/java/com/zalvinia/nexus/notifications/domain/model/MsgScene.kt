/*
 * Scenes that filter message lists; routeValue is the scene sent with requests.
 */
package com.zalvinia.nexus.notifications.domain.model

enum class MsgScene(val routeValue: String?) {
    /**
     * All has no route value, so clearRedDot fails inside requireNotNull.
     */
    All(null),
    Main("main"),
    Likes("likes"),
    Comments("comments"),
    Followers("followers")
}
