/*
 * The contract each share channel implements: availability, content support and a suspendable
 * share.
 */
package com.zalvinia.nexus.core.share

interface ShareAdapter {
    fun isAvailable(): Boolean

    fun canShare(content: ShareContent): Boolean

    suspend fun share(content: ShareContent, options: ShareOptions): ShareResult
}
