/*
 * Sends a share to the adapter registered for its platform. The adapter must accept the content,
 * then image and video URIs are resolved to local ones, and the resolved content goes to the
 * adapter along with the options. Queries for unregistered platforms return false.
 */
package com.zalvinia.nexus.core.share

class ShareService(
    private val adapters: Map<SharePlatform, ShareAdapter>,
    private val mediaResolver: ShareMediaResolver = ShareMediaResolver.PassThrough,
) {
    fun isAvailable(platform: SharePlatform): Boolean =
        adapters[platform]?.isAvailable() ?: false

    fun canShare(content: ShareContent, platform: SharePlatform): Boolean =
        adapters[platform]?.canShare(content) ?: false

    suspend fun share(
        content: ShareContent,
        platform: SharePlatform,
        options: ShareOptions = ShareOptions(),
    ): ShareResult {
        val adapter = adapters[platform]
            ?: return ShareResult.Unsupported("No adapter for platform")
        // This check runs before resolving, so content the adapter rejects never reaches the
        // resolver.
        if (!adapter.canShare(content)) {
            return ShareResult.Unsupported("${platform.displayName} does not support this content")
        }
        // A resolver miss on an image or video yields Failed, while a Link passes through
        // unchanged.
        val resolved = resolveContent(content) ?: return ShareResult.Failed("Invalid share content")
        return adapter.share(resolved, options)
    }

    private suspend fun resolveContent(content: ShareContent): ShareContent? {
        return when (content) {
            is ShareContent.Link -> content
            is ShareContent.Image -> ShareContent.Image(
                mediaResolver.resolveLocalUri(content.uri) ?: return null,
            )
            is ShareContent.Video -> ShareContent.Video(
                mediaResolver.resolveLocalUri(content.uri) ?: return null,
            )
        }
    }
}
