/*
 * Saves image or video content to the device through the media saver and passes its result
 * straight back; links are refused.
 */
package com.zalvinia.nexus.core.share

class DownloadShareAdapter(
    private val mediaSaver: ShareMediaSaver,
) : ShareAdapter {

    override fun isAvailable(): Boolean = true

    /**
     * This when has no else branch, so adding a ShareContent variant forces a choice here and in
     * share.
     */
    override fun canShare(content: ShareContent): Boolean = when (content) {
        is ShareContent.Image -> true
        is ShareContent.Video -> true
        is ShareContent.Link -> false
    }

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        return when (content) {
            is ShareContent.Image -> mediaSaver.saveImage(content.uri)
            is ShareContent.Video -> mediaSaver.saveVideo(content.uri)
            is ShareContent.Link -> ShareResult.Unsupported("Download does not support link")
        }
    }
}
