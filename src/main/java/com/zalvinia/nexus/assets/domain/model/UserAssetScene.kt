/*
 * Enumerates asset scenes, each carrying the raw string it maps to.
 */
package com.zalvinia.nexus.assets.domain.model

enum class UserAssetScene(val rawValue: String) {
    RecentUsedAssets("RECENT_USED_ASSETS"),
}
