package com.zalvinia.nexus.core.share

/**
 * Platform launch boundary.
 */
interface ShareLauncher {
    /** True when [uri] can be opened on this device. */
    fun canOpen(uri: String): Boolean

    /** Executes the launch request and reports the outcome. */
    suspend fun launch(request: ShareLaunchRequest): ShareResult
}
