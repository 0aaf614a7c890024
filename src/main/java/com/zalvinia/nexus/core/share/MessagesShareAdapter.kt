/*
 * Shares through the SMS scheme. Links become the message body, while images and videos become
 * attachments with options.text as the body, unless they are over the size limit. The request is
 * typed as Any so that the size check can return a ShareResult instead, and share then tells
 * launch requests apart from ready results.
 */
package com.zalvinia.nexus.core.share

class MessagesShareAdapter(
    private val launcher: ShareLauncher,
    private val fileSizeProvider: (String) -> Long = { 0L },
    private val maxAttachmentBytes: Long = 90L * 1024L * 1024L,
) : ShareAdapter {

    override fun isAvailable(): Boolean = launcher.canOpen("sms:")

    override fun canShare(content: ShareContent): Boolean = true

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        if (!isAvailable()) {
            return ShareResult.NotInstalled
        }

        val request: Any = when (content) {
            is ShareContent.Link -> ShareLaunchRequest.Message(body = content.url)
            is ShareContent.Image -> attachmentRequest(
                uri = content.uri,
                body = options.text,
                tooLargeReason = "Image too large for Messages",
            )
            is ShareContent.Video -> attachmentRequest(
                uri = content.uri,
                body = options.text,
                tooLargeReason = "Video too large for Messages",
            )
        }

        return when (request) {
            is ShareLaunchRequest -> launcher.launch(request)
            is ShareResult -> request
            else -> ShareResult.Failed("Invalid Messages request")
        }
    }

    // Yields either a launch request or an Unsupported result when the file exceeds the size limit.
    private fun attachmentRequest(uri: String, body: String?, tooLargeReason: String): Any {
        if (fileSizeProvider(uri) > maxAttachmentBytes) {
            return ShareResult.Unsupported(tooLargeReason)
        }
        return ShareLaunchRequest.Message(body = body, attachmentUri = uri)
    }
}
