package com.zalvinia.nexus.core.analytics

/**
 * 埋点事件的输出渠道契约。
 *
 * 宿主项目可以实现该接口，把事件发送到自己的数据链路，
 * 而无需修改业务代码。
 */
interface AnalyticsEventChannel {
    /**
     * 渠道标识。
     */
    val channelName: String

    /**
     * 当事件被上游 [AnalyticsReporter] 接收后触发。
     */
    fun onEventReported(event: AnalyticsEvent)
}
