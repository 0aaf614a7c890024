/*
 * Keeps every reported event in arrival order; events returns a snapshot copy, so later reports do
 * not change an earlier read.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 单元测试辅助通道。
 *
 * 它原样收集事件，便于测试 [AnalyticsReporter] 的参数拼装逻辑。
 */
class RecordingAnalyticsEventChannel(
    override val channelName: String = "recording",
) : AnalyticsEventChannel {
    private val _events = mutableListOf<AnalyticsEvent>()
    val events: List<AnalyticsEvent>
        get() = _events.toList()

    override fun onEventReported(event: AnalyticsEvent) {
        _events.add(event)
    }
}
