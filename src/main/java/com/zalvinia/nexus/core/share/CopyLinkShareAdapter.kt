/*
 * Copies a link's URL to the clipboard and reports success; image and video content are refused by
 * both canShare and share.
 */
package com.zalvinia.nexus.core.share

class CopyLinkShareAdapter(
    private val clipboard: ShareClipboard,
) : ShareAdapter {

    override fun isAvailable(): Boolean = true

    override fun canShare(content: ShareContent): Boolean = content is ShareContent.Link

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        return when (content) {
            is ShareContent.Link -> {
                // Success is returned as soon as copy returns without throwing.
                clipboard.copy(content.url)
                ShareResult.Success
            }
            else -> ShareResult.Unsupported("Copy link only supports link content")
        }
    }
}
