package com.zalvinia.nexus.core.analytics

/**
 * 页面切换结果。
 *
 * 由 [PageEventTracker.didAppear] 返回，表示一次页面进入事件。
 */
data class PageTransition(
    val currentPage: String,
    val previousPage: String?,
)
