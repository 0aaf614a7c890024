/*
 * Has no fields, so a usage report gives nothing beyond BaseResponseDto.
 */
package com.zalvinia.nexus.assets.data.api

import kotlinx.serialization.Serializable

@Serializable
class ReportAssetUsageResponseDto
