/*
 * Pure state helpers: selectReason records a valid choice and clears the error, and
 * submitPayloadOrNull turns that choice into a payload.
 */
package com.zalvinia.nexus.report.presentation

fun ReportUiState.selectReason(index: Int): ReportUiState {
    // An out-of-range index, such as 3 with three reasons, leaves the state unchanged.
    if (index !in reasons.indices) return this
    return copy(selectedIndex = index, error = null)
}

/** 미선택이거나 선택 항목이 없으면 null. */
fun ReportUiState.submitPayloadOrNull(): ReportSubmitPayload? {
    val idx = selectedIndex ?: return null
    // Guards against a selectedIndex that the reasons list does not hold.
    val reason = reasons.getOrNull(idx) ?: return null
    return ReportSubmitPayload(
        target = target,
        reasonCode = reason.reasonCode,
        // content 는 "other" 일 때만
        content = if (reason.reasonCode == "other") reason.description else null,
        reasonIndex = idx,
    )
}
