package com.zalvinia.nexus.report.presentation

import com.zalvinia.nexus.moderation.domain.model.ReportTarget

/**
 * 제출 페이로드.
 */
data class ReportSubmitPayload(
    val target: ReportTarget,
    val reasonCode: String,
    val content: String?,   // "other" 일 때만 기타 설명
    val reasonIndex: Int,
)
