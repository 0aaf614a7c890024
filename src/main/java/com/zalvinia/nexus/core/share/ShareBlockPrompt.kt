package com.zalvinia.nexus.core.share

/** Hook for gating an irreversible "block this user" action behind a confirmation prompt. */
interface ShareBlockPrompt {
    /** Returns true when the user has confirmed the block. */
    suspend fun confirmBlock(options: ShareOptions): Boolean

    companion object {
        /** A prompt that always confirms. */
        val AlwaysConfirm: ShareBlockPrompt = object : ShareBlockPrompt {
            // Never suspends or prompts, so a block proceeds with no confirmation step.
            override suspend fun confirmBlock(options: ShareOptions): Boolean = true
        }
    }
}
