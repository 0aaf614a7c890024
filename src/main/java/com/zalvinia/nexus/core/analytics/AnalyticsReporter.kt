/*
 * Merges common and call parameters, sanitizes the result, then passes one event to every channel
 * in list order and returns it.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 业务模块依赖的埋点聚合入口。
 *
 * 它承担两个核心责任：
 * 1. 自动注入公共参数。
 * 2. 将统一的事件对象广播给所有已注册的 [AnalyticsEventChannel]。
 */
class AnalyticsReporter(
    private val channels: List<AnalyticsEventChannel> = emptyList(),
    private val commonParameters: Map<String, Any?> = emptyMap(),
) {
    /**
     * 记录单个埋点事件并分发到所有渠道。
     *
     * 返回值会包含“最终真正发出去”的事件版本，调用方或测试可以直接断言。
     */
    fun report(
        name: String,
        parameters: Map<String, Any?> = emptyMap(),
    ): AnalyticsEvent {
        // Call parameters win on a key clash; a null value there drops the key even if the common
        // parameters set it.
        val event = AnalyticsEvent(
            name = name,
            parameters = commonParameters + parameters,
        ).sanitized()

        channels.forEach { channel ->
            channel.onEventReported(event)
        }
        return event
    }
}
