package com.zalvinia.nexus.core.share

class SnapchatShareAdapter(
    private val launcher: ShareLauncher,
    private val creativeKitEnabled: Boolean = false,
) : ShareAdapter {
    override fun isAvailable(): Boolean = launcher.canOpen("snapchat://")

    override fun canShare(content: ShareContent): Boolean = when (content) {
        is ShareContent.Link -> true
        is ShareContent.Image,
        is ShareContent.Video,
        -> creativeKitEnabled
    }

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        if (!isAvailable()) return ShareResult.NotInstalled
        // This is reached only for Image or Video while creativeKitEnabled is false, since Link is
        // always supported.
        if (!canShare(content)) return ShareResult.Unsupported("Snapchat Creative Kit SDK is not integrated")
        return when (content) {
            is ShareContent.Link -> launcher.launch(
                ShareLaunchRequest.OpenUrl("https://www.snapchat.com/share?link=${content.url.urlEncode()}"),
            )
            is ShareContent.Image -> launcher.launch(
                ShareLaunchRequest.SdkMedia(
                    platform = SharePlatform.Snapchat,
                    mediaUri = content.uri,
                    mediaType = ShareMediaType.Image,
                    attachmentLink = options.attachmentLink,
                ),
            )
            is ShareContent.Video -> launcher.launch(
                ShareLaunchRequest.SdkMedia(
                    platform = SharePlatform.Snapchat,
                    mediaUri = content.uri,
                    mediaType = ShareMediaType.Video,
                    attachmentLink = options.attachmentLink,
                ),
            )
        }
    }
}
