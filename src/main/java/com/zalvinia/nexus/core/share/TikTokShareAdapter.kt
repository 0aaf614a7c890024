/*
 * Shares images and videos to TikTok as SdkMedia requests that carry the configured redirect URI
 * and the caller's hashtags. The app counts as available when the launcher can open either of two
 * schemes. A Link is refused before availability is checked, so it yields Unsupported even when
 * TikTok is not installed.
 */
package com.zalvinia.nexus.core.share

class TikTokShareAdapter(
    private val launcher: ShareLauncher,
    private val redirectUri: String = "https://app.example/tiktok-share-redirect",
) : ShareAdapter {
    override fun isAvailable(): Boolean =
        launcher.canOpen("snssdk1233://") || launcher.canOpen("tiktokopensdk://")

    override fun canShare(content: ShareContent): Boolean = content is ShareContent.Image || content is ShareContent.Video

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        if (content is ShareContent.Link) return ShareResult.Unsupported("TikTok does not support direct link share")
        if (!isAvailable()) return ShareResult.NotInstalled
        // The Link branch exists only to keep this when exhaustive, and the early return above
        // means it is never reached.
        return when (content) {
            is ShareContent.Image -> launcher.launch(
                ShareLaunchRequest.SdkMedia(
                    platform = SharePlatform.TikTok,
                    mediaUri = content.uri,
                    mediaType = ShareMediaType.Image,
                    redirectUri = redirectUri,
                    hashtags = options.hashtags,
                ),
            )
            is ShareContent.Video -> launcher.launch(
                ShareLaunchRequest.SdkMedia(
                    platform = SharePlatform.TikTok,
                    mediaUri = content.uri,
                    mediaType = ShareMediaType.Video,
                    redirectUri = redirectUri,
                    hashtags = options.hashtags,
                ),
            )
            is ShareContent.Link -> error("Handled above")
        }
    }
}
