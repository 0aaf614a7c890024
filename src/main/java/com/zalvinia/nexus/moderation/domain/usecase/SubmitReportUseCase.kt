/*
 * Submits a report by passing the target, reason code, free text and client context straight
 * through to the repository, with no validation or transformation.
 */
package com.zalvinia.nexus.moderation.domain.usecase

import com.zalvinia.nexus.core.common.AppResult
import com.zalvinia.nexus.moderation.domain.model.ReportTarget
import com.zalvinia.nexus.moderation.domain.repository.ModerationRepository
import kotlinx.serialization.json.JsonObject

class SubmitReportUseCase(
    private val repository: ModerationRepository,
) {
    suspend operator fun invoke(
        target: ReportTarget,
        reasonCode: String,
        content: String,
        clientContext: JsonObject,
    ): AppResult<Unit> =
        repository.submitReport(
            target = target,
            reasonCode = reasonCode,
            content = content,
            clientContext = clientContext,
        )
}
