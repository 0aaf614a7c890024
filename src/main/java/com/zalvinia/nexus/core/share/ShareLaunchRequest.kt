package com.zalvinia.nexus.core.share

/**
 * A fully resolved, platform-specific launch action, executed by [ShareLauncher].
 */
sealed interface ShareLaunchRequest {
    /** Web or deep-link URL to open. */
    data class OpenUrl(val url: String) : ShareLaunchRequest

    /** Plain share-intent message with an optional attachment. */
    data class Message(val body: String? = null, val attachmentUri: String? = null) : ShareLaunchRequest

    /** Pasteboard handoff of media under a key, then opening a URL. */
    data class StoryPasteboard(
        val url: String,
        val pasteboardKey: String,
        val mediaUri: String,
    ) : ShareLaunchRequest

    /**
     * SDK-backed media post.
     */
    data class SdkMedia(
        val platform: SharePlatform,
        val mediaUri: String,
        val mediaType: ShareMediaType,
        val attachmentLink: String? = null,
        val redirectUri: String? = null,
        val hashtags: List<String> = emptyList(),
    ) : ShareLaunchRequest
}
