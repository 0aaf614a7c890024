/*
 * Describes the asset chosen to replace a remix slot.
 */
package com.zalvinia.nexus

data class RemixSlotReplacement(
	val assetId: String,
	val assetUrl: String?,
	val coverUrl: String?,
	val isVideo: Boolean,
)
