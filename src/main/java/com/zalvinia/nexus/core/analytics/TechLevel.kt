/*
 * Severity levels for tech events; TechEvent defaults to Error.
 */
package com.zalvinia.nexus.core.analytics

/**
 * 技术可观测事件严重级别。
 */
enum class TechLevel {
    Info,
    Warning,
    Error,
}
