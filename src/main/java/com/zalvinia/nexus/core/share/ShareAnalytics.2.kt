package com.zalvinia.nexus.core.share

/**
 * Common analytics schema shared by every share dialog.
 */
object ShareAnalytics {

    /** Stable platform identifiers used in event properties. */
    fun platformKey(platform: SharePlatform): String = when (platform) {
        // Instagram is the one platform whose key is abbreviated rather than spelled out; changing
        // any key splits event history.
        SharePlatform.Instagram -> "ins"
        SharePlatform.WhatsApp -> "whatsapp"
        SharePlatform.Facebook -> "facebook"
        SharePlatform.X -> "x"
        SharePlatform.Tiktok -> "tiktok"
        SharePlatform.Messenger -> "messenger"
        SharePlatform.Messages -> "messages"
        SharePlatform.SystemSheet -> "system"
        SharePlatform.SaveVideo -> "save_video"
        SharePlatform.SaveImage -> "save_image"
        SharePlatform.CopyLink -> "copy_link"
        SharePlatform.Blocking -> "blocking"
        // The when has no else branch, so a new SharePlatform entry fails compilation here until
        // it gets a key.
        SharePlatform.Unsupported -> "unsupported"
    }

    /** What was being shared. */
    sealed interface Target {
        /**
         * An empty id is dropped when merged into event properties, so no "profile_id" key is
         * written.
         */
        data class Profile(val id: String) : Target
        data class Game(val id: String) : Target
    }

    /**
     * A null target means the event carries no target fields at all.
     */
    data class Open(
        val platform: SharePlatform,
        val target: Target?,
    )

    /**
     * Result is reported as one of five wire strings, with Unsupported and Failed each collapsing
     * to a single value.
     */
    data class Complete(
        val platform: SharePlatform,
        val target: Target?,
        val result: ShareResult,
    )
}

/** Maps any [ShareResult] to its analytics-stable wire string. */
private val ShareResult.value: String
    get() = when (this) {
        // Data-carrying variants use "is" checks; their payloads go to the error message, not to
        // this value.
        ShareResult.Success -> "success"
        ShareResult.Cancelled -> "cancelled"
        ShareResult.NotInstalled -> "not_installed"
        is ShareResult.Unsupported -> "unsupported"
        is ShareResult.Failed -> "failed"
    }

/** Merges a target's identifying fields into an event-properties map. */
private fun MutableMap<String, Any>.mergeTarget(target: ShareAnalytics.Target?) {
    // Profile ids go under "profile_id" while Game ids go under "content_id".
    when (target) {
        is ShareAnalytics.Target.Profile -> if (target.id.isNotEmpty()) this["profile_id"] = target.id
        is ShareAnalytics.Target.Game -> if (target.id.isNotEmpty()) this["content_id"] = target.id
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
