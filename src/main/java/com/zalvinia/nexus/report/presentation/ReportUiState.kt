package com.zalvinia.nexus.report.presentation

import com.zalvinia.nexus.moderation.domain.model.ReportReason
import com.zalvinia.nexus.moderation.domain.model.ReportTarget

/**
 * 통합 신고 화면 UI 상태.
 */
data class ReportUiState(
    val target: ReportTarget,
    val reasons: List<ReportReason> = emptyList(),
    val selectedIndex: Int? = null,            // null = 미선택
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,                  // 실패 메시지
    val didSubmit: Boolean = false,             // 제출 완료 플래그
) {
    /**
     * Does not check that the index is inside reasons; submitPayloadOrNull still returns null for
     * an out-of-range index.
     */
    val isSubmitEnabled: Boolean = selectedIndex != null && !isSubmitting

    /** 선택된 사유 (없으면 null). */
    val selectedReason: ReportReason? = selectedIndex?.let { reasons.getOrNull(it) }
}
