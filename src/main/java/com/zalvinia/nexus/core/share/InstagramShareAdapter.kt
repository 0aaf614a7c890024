package com.zalvinia.nexus.core.share

class InstagramShareAdapter(
    private val launcher: ShareLauncher,
    private val sourceApplicationProvider: () -> String = { "app" },
) : ShareAdapter {

    override fun isAvailable(): Boolean = launcher.canOpen("instagram://")

    override fun canShare(content: ShareContent): Boolean = true

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        if (!isAvailable()) {
            return ShareResult.NotInstalled
        }

        val request: ShareLaunchRequest = when (content) {
            is ShareContent.Link -> {
                ShareLaunchRequest.OpenUrl(
                    "instagram://sharesheet?url=${content.url.urlEncode()}",
                )
            }
            is ShareContent.Image -> {
                // The source application value is URL-encoded, and by default it is the literal
                // "app".
                ShareLaunchRequest.StoryPasteboard(
                    url = "instagram-stories://share?source_application=${sourceApplicationProvider().urlEncode()}",
                    pasteboardKey = "com.instagram.sharedSticker.backgroundImage",
                    mediaUri = content.uri,
                )
            }
            is ShareContent.Video -> {
                ShareLaunchRequest.StoryPasteboard(
                    url = "instagram-stories://share?source_application=${sourceApplicationProvider().urlEncode()}",
                    pasteboardKey = "com.instagram.sharedSticker.backgroundVideo",
                    mediaUri = content.uri,
                )
            }
        }

        return launcher.launch(request)
    }
}
