/*
 * Builds analytics events for share flows as a name plus an ordered parameter map, covering button
 * clicks, channel clicks and share results. Each builder fills a LinkedHashMap in a fixed key
 * order and then merges in an optional profile or game id. Result events also add a success flag
 * and a shortened error text, taken from the failure variants.
 */
package com.zalvinia.nexus.core.share

object ShareAnalytics {

    /**
     * The value strings are what reach the event params, so renaming a constant leaves the
     * reported data unchanged, but changing its value does not.
     */
    enum class Channel(val value: String) {
        CopyLink("copy_link"),
        Instagram("instagram"),
        Snapchat("snapchat"),
        TikTok("tiktok"),
        Messages("messages"),
        Download("download"),
        Comment("comment"),
    }

    enum class ShareType(val value: String) {
        Link("link"),
        Image("image"),
        Video("video"),
    }

    /**
     * Other implementations of Target add no params, because mergeTarget matches only these two.
     */
    interface Target {
        data class Profile(val id: String) : Target
        data class Game(val id: String) : Target
    }

    fun clickEvent(
        pageName: String,
        buttonName: String,
        target: Target? = null,
    ): ShareAnalyticsEvent {
        val params = linkedMapOf<String, Any>(
            "btn_name" to buttonName,
            "page_name" to pageName,
        )
        mergeTarget(params, target)
        return ShareAnalyticsEvent("click_btn_event", params)
    }

    fun channelClickEvent(
        pageName: String,
        channel: Channel,
        shareType: ShareType,
        target: Target? = null,
    ): ShareAnalyticsEvent {
        val params = linkedMapOf<String, Any>(
            "page_name" to pageName,
            "channel" to channel.value,
            "share_type" to shareType.value,
        )
        mergeTarget(params, target)
        return ShareAnalyticsEvent("share_channel_click", params)
    }

    fun resultEvent(
        pageName: String,
        channel: Channel,
        shareType: ShareType,
        result: ShareResult,
        target: Target? = null,
    ): ShareAnalyticsEvent {
        val params = linkedMapOf<String, Any>(
            "page_name" to pageName,
            "channel" to channel.value,
            "share_type" to shareType.value,
            "result" to result.value,
            "is_success" to (result == ShareResult.Success),
        )
        mergeTarget(params, target)
        // Error text is added only for Unsupported and Failed, cut to its first 200 characters;
        // for example, a 250-character failure message sends only characters 1 to 200.
        result.errorMessage?.let { params["error_msg"] = it.take(200) }
        return ShareAnalyticsEvent("share_result", params)
    }

}

/** Maps any [ShareResult] to its analytics-stable wire string. */
private val ShareResult.value: String
    get() = when (this) {
        ShareResult.Success -> "success"
        ShareResult.Cancelled -> "cancelled"
        ShareResult.NotInstalled -> "not_installed"
        is ShareResult.Unsupported -> "unsupported"
        is ShareResult.Failed -> "failed"
    }

/** Merges a target's identifying fields into an event-properties map; empty ids are dropped. */
private fun mergeTarget(params: MutableMap<String, Any>, target: ShareAnalytics.Target?) {
    when (target) {
        is ShareAnalytics.Target.Profile -> if (target.id.isNotEmpty()) params["profile_id"] = target.id
        is ShareAnalytics.Target.Game -> if (target.id.isNotEmpty()) params["content_id"] = target.id
        null -> Unit
    }
}

/** Extracts an error message for the failure variants of [ShareResult]. */
private val ShareResult.errorMessage: String?
    get() = when (this) {
        is ShareResult.Unsupported -> reason
        is ShareResult.Failed -> message
        else -> null
    }
