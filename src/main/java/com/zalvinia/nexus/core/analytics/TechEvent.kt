package com.zalvinia.nexus.core.analytics

/**
 * 统一技术可观测事件。
 *
 * 上层调用方只依赖该事件模型，不直接依赖具体监控 SDK。
 *
 * @property category 事件分类，会被自动写入 [tags]。
 * @property message 人类可读的事件描述，不能为空。
 * @property extra 附加上下文。
 * @property level 事件级别。
 */
data class TechEvent(
    val category: TechCategory,
    val message: String,
    val extra: Map<String, Any?> = emptyMap(),
    val level: TechLevel = TechLevel.Error,
) {
    /**
     * A blank message throws IllegalArgumentException. tags is computed once, from category, when
     * the event is constructed.
     */
    init {
        require(message.isNotBlank()) { "Tech event message must not be blank." }
    }

    /**
     * 平台无关标签，包含分类标签。
     */
    val tags: Map<String, String> = mapOf("tech_category" to category.wireName)
}
