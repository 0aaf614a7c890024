package com.zalvinia.nexus.core.analytics

/**
 * 技术可观测事件输出端。
 *
 * 宿主项目可以提供自定义实现，接入自己的监控链路。
 */
interface TechEventSink {
    /**
     * 捕获一条技术事件。
     */
    fun capture(event: TechEvent)
}
