/*
 * Holds one count per scene, mapped from the summary response and read back by scene.
 */
package com.zalvinia.nexus.notifications.domain.model

data class MsgSummary(
    val all: Int,
    val main: Int,
    val likes: Int,
    val comments: Int,
    val followers: Int
) {
    /**
     * The exhaustive when ties each MsgScene to a field, so a new scene needs a field here.
     */
    fun unreadCount(scene: MsgScene): Int = when (scene) {
        MsgScene.All -> all
        MsgScene.Main -> main
        MsgScene.Likes -> likes
        MsgScene.Comments -> comments
        MsgScene.Followers -> followers
    }
}
