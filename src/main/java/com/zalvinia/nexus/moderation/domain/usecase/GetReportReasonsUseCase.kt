/*
 * Fetches the report reasons for one target kind by forwarding the kind unchanged to the
 * repository's getReportReasonTypes; no filtering or caching happens here.
 */
package com.zalvinia.nexus.moderation.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.ReportReason
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository

class GetReportReasonsUseCase(
    private val repository: ModerationRepository,
) {
    suspend operator fun invoke(targetType: ReportTarget.Kind): AppResult<List<ReportReason>> =
        repository.getReportReasonTypes(targetType)
}
