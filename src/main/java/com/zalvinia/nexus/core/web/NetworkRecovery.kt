/*
 * Guesses from error text whether a failure came from a passing network or permission problem.
 */
package com.zalvinia.nexus.core.web

object NetworkRecovery {
    /**
     * Lowercase English and Chinese phrases; a substring hit is enough, so "timeout" also matches
     * "read timeout occurred".
     */
    private val keywords = listOf(
        "network error:",
        "network error ",
        "not connected to internet",
        "network connection was lost",
        "connection lost",
        "timed out",
        "timeout",
        "could not connect",
        "cannot connect",
        "找不到使用指定主机名的服务器",
        "似乎已断开与互联网的连接",
        "蜂窝数据已被关闭",
        "cellular data is not available",
        "无互联网连接"
    )

    fun looksLikeTransientNetworkOrPermissionTiming(errorText: String): Boolean {
        // Lowercasing makes the English phrases match regardless of case, so "Timed Out" matches.
        val normalized = errorText.lowercase()
        return keywords.any { keyword -> normalized.contains(keyword) }
    }
}
