/*
 * Logs each identify and reset call as a string, in call order, for tests to compare.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 用于测试身份绑定流程的录制型渠道。
 */
class RecordingIdentityTrackingSink : IdentityTrackingSink {
    private val _operations = mutableListOf<String>()
    val operations: List<String>
        get() = _operations

    override fun identify(identity: TrackerIdentity) {
        _operations.add(
            buildString {
                append("identify:")
                append(identity.userId)
                identity.email?.let {
                    append(":")
                    append(it)
                }
                identity.deviceId?.let {
                    append(":device=")
                    append(it)
                }
            },
        )
    }

    override fun reset(deviceId: String?) {
        // A null device id is logged as reset: with no suffix.
        _operations.add("reset:${deviceId.orEmpty()}")
    }
}
