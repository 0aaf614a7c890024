/*
 * Optional extras that travel with one share call, from hashtags and text to moderation details
 * about a user; every field defaults to empty, null or false.
 */
package com.zalvinia.nexus.core.share

data class ShareOptions(
    val hashtags: List<String> = emptyList(),
    val attachmentLink: String? = null,
    val text: String? = null,
    /**
     * Origin of the share.
     */
    val source: String? = null,

    val moderationTarget: ShareModerationTarget? = null,
    val blockedUserName: String? = null,
    val blockedUserId: String? = null,
    val isAlreadyBlocked: Boolean = false,
)
