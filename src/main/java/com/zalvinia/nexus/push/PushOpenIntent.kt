/*
 * A sealed set of navigation targets, built from push payloads and consumed through
 * PushOpenRouter.
 */
package com.zalvinia.nexus.push

/**
 * Where an opened push notification or deep link leads; the data-less targets only switch the home
 * tab.
 */
sealed interface PushOpenIntent {
    /**
     * Each data target carries the single id its screen needs.
     */
    data class GameDetail(val gameId: String) : PushOpenIntent

    data class GameChat(val gameId: String) : PushOpenIntent

    data class GameResult(val gameId: String) : PushOpenIntent

    data class Profile(val userId: String) : PushOpenIntent

    data class TemplateDetail(val templateId: String) : PushOpenIntent

    /**
     * title is null when the source gives none.
     */
    data class Web(val url: String, val title: String?) : PushOpenIntent

    data object Notifications : PushOpenIntent

    data object MyProfile : PushOpenIntent

    data object HomeFeed : PushOpenIntent
}
