package com.zalvinia.nexus.core.analytics

/**
 * 统一的埋点事件模型。
 *
 * 各功能模块只依赖这个中立模型，真正把事件发送到什么地方，
 * 则交给实现了 [AnalyticsEventChannel] 的渠道去处理。
 *
 * @property name 事件名称，例如 `enter_page`。
 * @property parameters 事件参数；发送前会进入 [sanitizeAnalyticsParameters] 做清洗。
 */
data class AnalyticsEvent(
    val name: String,
    val parameters: Map<String, Any?> = emptyMap(),
) {
    /**
     * A blank name throws IllegalArgumentException at construction, so AnalyticsReporter.report
     * also throws for a blank name, before any channel sees the event.
     */
    init {
        require(name.isNotBlank()) { "Analytics event name must not be blank." }
    }

    /**
     * 返回清洗过参数后的事件副本。
     */
    fun sanitized(): AnalyticsEvent = copy(parameters = parameters.sanitizeAnalyticsParameters())
}

/**
 * 将任意类型的参数值收敛为统一的安全类型：
 * - `String`, `Int`, `Long`, `Double`, `Boolean` 直接透传。
 * - `Float` 转为 `Double`。
 * - `null` 被移除。
 * - 其他对象统一降级为字符串。
 */
fun Map<String, Any?>.sanitizeAnalyticsParameters(): Map<String, Any> =
    mapNotNull { (key, value) ->
        val sanitizedValue = when (value) {
            // A null value drops its key entirely. For example, {"a" to null, "b" to 1f} becomes
            // {"b" to 1.0}.
            null -> null
            is String, is Int, is Long -> value
            is Float -> value.toDouble()
            is Double -> value
            is Boolean -> value
            else -> value.toString()
        }

        if (sanitizedValue == null) {
            null
        } else {
            key to sanitizedValue
        }
    }.toMap()
