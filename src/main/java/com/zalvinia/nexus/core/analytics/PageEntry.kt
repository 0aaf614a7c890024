package com.zalvinia.nexus.core.analytics

/**
 * 页面栈中一个正在显示的页面。
 */
data class PageEntry(
    val id: String,
    val pageName: String,
)
