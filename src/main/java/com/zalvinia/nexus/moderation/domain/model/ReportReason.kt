/*
 * Pairs a machine-readable reason code with display text for one report reason.
 */
package com.zalvinia.nexus.moderation.domain.model

data class ReportReason(
    val reasonCode: String,
    val description: String,
)
