/*
 * Holds the immutable snapshot the moderation screen renders; every field has a default, so a
 * fresh instance means idle, empty and error-free.
 */
package com.zalvinia.nexus.moderation.presentation

import com.zalvinia.nexus.moderation.domain.model.BlockedUser
import com.zalvinia.nexus.moderation.domain.model.ReportReason

data class ModerationUiState(
    val isLoading: Boolean = false,
    val isSubmittingReport: Boolean = false,
    val reportReasons: List<ReportReason> = emptyList(),
    val blockedUsers: List<BlockedUser> = emptyList(),
    val reportSubmittedTargetId: String? = null,
    val error: String? = null,
)
