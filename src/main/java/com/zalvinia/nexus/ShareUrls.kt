package com.zalvinia.nexus

import com.zalvinia.nexus.core.share.ShareEnvironment
import com.zalvinia.nexus.core.share.ShareUrlBuilder
import com.zalvinia.nexus.core.share.ShareUrlConfig

/** Share links use the PPE domain while the API host is the PPE one, else the staging domain. */
fun shareUrlBuilder(): ShareUrlBuilder =
    ShareUrlBuilder(
        ShareUrlConfig(if (AppRuntimeGraph.isPpeApiEnvironment()) ShareEnvironment.Ppe else ShareEnvironment.Staging),
        currentUserIdProvider = { AppRuntimeGraph.currentUserId().orEmpty() },
    )

/** The public link of a profile, or null for a missing or blank user id. */
fun buildProfileShareUrl(userId: String?): String? =
    userId?.trim()?.takeIf { it.isNotEmpty() }?.let { shareUrlBuilder().profile(it) }
