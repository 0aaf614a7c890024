package com.zalvinia.nexus.report.domain

import com.zalvinia.nexus.moderation.domain.model.ReportTarget

/**
 * 통합 신고 라우트. 게임 / 사용자 / 댓글 모두 같은 규격.
 *  - report(target) → "app://report/{type}/{id}"
 *  - parse(url) → ReportTarget (형식 불일치 시 null)
 */
object ReportRoutes {
    const val Pattern = "app://report/<targetType>/<targetId>"

    fun report(target: ReportTarget): String =
        "app://report/${target.kind.routeValue}/${target.id}"

    fun parse(url: String): ReportTarget? {
        if (!url.startsWith("app://report/")) return null
        val tail = url.removePrefix("app://report/")
        val parts = tail.split("/")
        if (parts.size != 2) return null
        val typeStr = parts[0]
        val id = parts[1]
        if (id.isBlank()) return null

        // The type must equal a Kind's routeValue exactly, and any other type makes parse return
        // null.
        val kind = when (typeStr) {
            ReportTarget.Kind.Game.routeValue -> ReportTarget.Kind.Game
            ReportTarget.Kind.User.routeValue -> ReportTarget.Kind.User
            ReportTarget.Kind.Comment.routeValue -> ReportTarget.Kind.Comment
            else -> return null
        }
        return ReportTarget(kind, id)
    }
}
