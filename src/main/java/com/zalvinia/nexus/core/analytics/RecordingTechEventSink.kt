/*
 * Stores each captured tech event in order; events returns a copy taken at read time.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 测试用录制 Sink，记录所有被捕获的技术事件。
 */
class RecordingTechEventSink : TechEventSink {
    private val _events = mutableListOf<TechEvent>()
    val events: List<TechEvent>
        get() = _events.toList()

    override fun capture(event: TechEvent) {
        _events.add(event)
    }
}
