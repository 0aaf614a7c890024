/*
 * Contract for attaching a user identity to tracking and resetting it with an optional device id.
 */
package com.zalvinia.nexus.core.analytics

data class TrackerIdentity(val userId: String, val email: String? = null, val deviceId: String? = null)

/**
 * 追踪渠道的身份管理能力扩展点。
 */
interface IdentityTrackingSink {
    fun identify(identity: TrackerIdentity)

    fun reset(deviceId: String?)
}
