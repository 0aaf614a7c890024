/*
 * Toggles a block on a user through the moderation gateway: an already-blocked user is unblocked
 * at once, while any other user is blocked only after the prompt confirms. Content is ignored, and
 * the user id comes from the options.
 */
package com.zalvinia.nexus.core.share

class BlockShareAdapter(
    private val moderationGateway: ShareModerationGateway,
    private val prompt: ShareBlockPrompt = ShareBlockPrompt.AlwaysConfirm,
) : ShareAdapter {

    override fun isAvailable(): Boolean = true

    override fun canShare(content: ShareContent): Boolean = true

    override suspend fun share(content: ShareContent, options: ShareOptions): ShareResult {
        // The id is trimmed first, so an id of only spaces becomes empty and is rejected below.
        val userId = options.blockedUserId?.trim()
        if (userId.isNullOrEmpty()) {
            return ShareResult.Unsupported("Missing blockedUserId")
        }

        return if (options.isAlreadyBlocked) {
            moderationGateway.unblockUser(userId)
        } else {
            if (!prompt.confirmBlock(options)) {
                ShareResult.Cancelled
            } else {
                moderationGateway.blockUser(userId)
            }
        }
    }
}
